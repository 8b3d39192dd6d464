#!/usr/bin/env python3
"""Stand-in for the platform's bsp, auth-service and bsp-extend-service, for running and testing
baseconfig. It is not the platform: it answers only the calls baseconfig makes, in the shapes
baseconfig reads, computing each answer from platform-data.json beside it and the request.

    python3 stubs/platform_stub.py [port]      (default 18080, on localhost)
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "platform-data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

USERS = DATA["users"]
ORGANS = DATA["organs"]
AUDIT_RECORDS = []
LOGIN_TIMES = {}
LOCK = threading.Lock()


def organ(organ_id, stru_type=None, include_stru=True):
    """One organ in the shape BspUtils reads; organStru is its path from the root of the tree."""
    stru_type = stru_type or DATA["defaultStruType"]
    item = dict(ORGANS[organ_id], id=organ_id, struId=stru_type)
    if include_stru:
        item["organStru"] = "/".join(reversed([organ_id] + ancestors(organ_id, stru_type)))
    return item


def ancestors(organ_id, stru_type):
    """Ids above organ_id in the tree, the nearest first."""
    tree = DATA["struTypes"].get(stru_type, {})
    result = []
    parent = tree.get(organ_id)
    while parent is not None:
        result.append(parent)
        parent = tree.get(parent)
    return result


def descendants(organ_id, stru_type, direct):
    tree = DATA["struTypes"].get(stru_type, {})
    children = [o for o, p in tree.items() if p == organ_id]
    if direct:
        return children
    result = []
    for child in children:
        result.append(child)
        result.extend(descendants(child, stru_type, False))
    return result


def user_by_token(token):
    return next((dict(u, id=uid) for uid, u in USERS.items() if u["token"] == token), None)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body):
        raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length).decode("utf-8") if length else ""

    def signed_in(self):
        """A caller's token: any Authorization header of the form 'Bearer <known token>'."""
        for value in self.headers.get_all("Authorization") or []:
            for part in value.split(","):
                part = part.strip()
                if part.startswith("Bearer ") and user_by_token(part[len("Bearer "):].strip()):
                    return True
        return False

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        parts = [p for p in url.path.split("/") if p]
        body = self.body()
        try:
            status, answer = self.answer(method, parts, query, body)
        except (KeyError, ValueError) as e:
            status, answer = 400, {"error": "bad_request", "message": str(e)}
        self.reply(status, answer)

    def answer(self, method, parts, query, body):
        if parts[:1] == ["audit"] or parts[:1] == ["auth-tools"] or parts[-1:] == ["has-roles"] \
                or parts[-1:] == ["getDictByCodes"]:
            if not self.signed_in():
                return 401, {"error": "unauthorized"}
        if method == "POST" and parts == ["bsp", "oauth", "check_token"]:
            return self.check_token(parse_qs(body).get("token", [""])[0])
        if method == "POST" and parts == ["bsp", "bsp", "dictRest", "getDictByCodes"]:
            codes = json.loads(body)["dictCode"].split(",")
            return 200, {"data": {c: [dict(i, dictCode=c) for i in DATA["dicts"].get(c, [])] for c in codes}}
        if method == "POST" and parts[:1] == ["audit"]:
            return self.audit(parts[1:], query, body)
        if method != "GET":
            return 404, {"error": "not_found"}
        if parts == ["audit", "records"]:
            with LOCK:
                return 200, list(AUDIT_RECORDS)
        if parts == ["auth-tools", "api", "v1", "auth-scope"]:
            return self.auth_scope(json.loads(body))
        if parts[:2] == ["bsp", "organs"]:
            return 200, {"data": self.organs(parts[2:], query)}
        if len(parts) == 4 and parts[:2] == ["bsp", "roles"] and parts[3] == "users":
            role = DATA["roles"].get(parts[2], {"userIds": []})
            return 200, {"data": [{"userId": uid, "userName": USERS[uid]["name"],
                                   "employeeOrganId": USERS[uid]["employeeOrganId"],
                                   "employeeOrganName": ORGANS[USERS[uid]["employeeOrganId"]]["organName"]}
                                  for uid in role["userIds"]]}
        if len(parts) == 5 and parts[:2] == ["bsp", "users"] and parts[3:] == ["organ", "scope"]:
            return 200, {"data": [p for p in DATA["dataPermits"]
                                  if p["userId"] == parts[2] and p["dataTypeCode"] == query.get("dataType")]}
        if len(parts) == 4 and parts[:2] == ["bsp", "users"] and parts[3] == "has-roles":
            uids = [uid for uid, u in USERS.items() if u["employeeOrganId"] == parts[2]]
            return 200, [{"roleCode": r["roleCode"]} for r in DATA["roles"].values()
                         if any(uid in r["userIds"] for uid in uids)]
        return 404, {"error": "not_found"}

    def check_token(self, token):
        user = user_by_token(token)
        if user is None:
            return 400, {"error": "invalid_token", "error_description": "Token was not recognised"}
        return 200, {"sub": user["id"], "name": user["name"], "active": True,
                     "org": {k: user[k] for k in ("departmentOrganId", "employeeOrganId", "corporationOrganId", "employeeId")},
                     "permission_codes": {"functions": user["functions"], "operationCode": user["operationCode"]},
                     "authorities": user["authorities"]}

    def organs(self, rest, query):
        include = query.get("includeOrganStru", "true").strip() != "false"
        if not rest:
            return [organ(i) for i in query.get("organId", "").split(",") if i in ORGANS]
        if rest[:1] == ["stru-types"] and rest[2:] == ["topmost"]:
            roots = [o for o, p in DATA["struTypes"].get(rest[1], {}).items() if p is None]
            if query.get("isOnlyOneRoot") == "true":
                roots = roots[:1]
            return [organ(o, rest[1]) for o in roots]
        organ_id = rest[0]
        if rest[1:] == ["corporations"]:
            stru = query.get("struType") or DATA["defaultStruType"]
            return [organ(o, stru, include) for o in ancestors(organ_id, stru)
                    if ORGANS[o]["organType"] == DATA["corporationOrganType"]]
        if rest[1:] == ["departments"]:
            stru = DATA["defaultStruType"]
            return [organ(o, stru) for o in descendants(organ_id, stru, False)
                    if ORGANS[o]["organType"] == DATA["departmentOrganType"]]
        stru = rest[1]
        if rest[2:] == ["subordinate"]:
            found = descendants(organ_id, stru, query.get("isDirect") == "true")
            if query.get("organType"):
                found = [o for o in found if ORGANS[o]["organType"] == query["organType"]]
            return [organ(o, stru, include) for o in found]
        if rest[2:] == ["superior"]:
            found = ancestors(organ_id, stru)
            if query.get("isDirect") == "true":
                found = [o for o in found if ORGANS[o]["organType"] == query.get("superiorOrganType")][:1]
            return [organ(o, stru) for o in found]
        raise KeyError("/".join(rest))

    def auth_scope(self, info):
        roles = [r for r in info.get("roles", "").split(",") if r]
        scopes = {}
        for role in roles:
            for code, values in DATA["authScopes"].get(info.get("serviceCode"), {}).get(role, {}).items():
                scopes.setdefault(code, [])
                scopes[code] += [v for v in values if v not in scopes[code]]
        return 200, scopes

    def audit(self, rest, query, body):
        kind = "/".join(rest)
        if kind == "add":
            record = {"type": kind, "requestUrl": query["requestUrl"], "desc": query["desc"],
                      "loginIp": query.get("loginIp"), "user": json.loads(body)}
        elif kind == "log/add":
            record = dict(json.loads(body), type=kind)
        elif kind == "login/add":
            user = json.loads(body)
            with LOCK:
                LOGIN_TIMES[user.get("id")] = LOGIN_TIMES.get(user.get("id"), 0) + 1
                record = {"type": kind, "user": user, "loginTimes": LOGIN_TIMES[user.get("id")]}
        elif kind == "login/times/reset":
            with LOCK:
                LOGIN_TIMES[body] = 0
            record = {"type": kind, "userId": body, "loginTimes": 0}
        else:
            return 404, {"error": "not_found"}
        with LOCK:
            AUDIT_RECORDS.append(record)
        print(json.dumps(record, ensure_ascii=False), flush=True)
        return 200, {}

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.command, self.path))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
