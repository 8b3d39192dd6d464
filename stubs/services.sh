#!/usr/bin/env bash
# Starts, in the background, what baseconfig talks to when it is not already answering: Redis on
# localhost:6379 (Debian's redis-server) and the platform stand-in (platform_stub.py) on
# localhost:18080. `stop` stops only what `start` started.
#   bash stubs/services.sh start|stop
set -u
here=$(cd "$(dirname "$0")" && pwd)
state=${TMPDIR:-/tmp}/baseconfig-services
mkdir -p "$state"

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_for() {
  for _ in $(seq 1 50); do answers "$1" && return 0; sleep 0.2; done
  echo "nothing answers on port $1" >&2; return 1
}

case "${1:-start}" in
  start)
    if ! answers 6379; then
      redis-server --port 6379 --bind 127.0.0.1 --save "" --appendonly no --daemonize yes \
        --pidfile "$state/redis.pid" --logfile "$state/redis.log" || exit 1
    fi
    wait_for 6379 || exit 1
    if ! answers 18080; then
      nohup python3 "$here/platform_stub.py" 18080 > "$state/platform_stub.log" 2>&1 &
      echo $! > "$state/platform_stub.pid"
    fi
    wait_for 18080 || exit 1
    ;;
  stop)
    for name in platform_stub redis; do
      if [ -f "$state/$name.pid" ]; then
        kill "$(cat "$state/$name.pid")" 2>/dev/null
        rm -f "$state/$name.pid"
      fi
    done
    ;;
  *) echo "usage: bash stubs/services.sh start|stop" >&2; exit 2 ;;
esac
