# Stands in for the Cortex back end that the Cortex SDK (com.lorvirix.cortex) talks to: a small local
# replacement started for development and tests. It serves the routes of the project's contract under
# /{org}/v2/ from a seed file (seed.json beside this script); what is posted is kept in memory while it runs.
# Usage: python3 cortex_server.py [--port 8765] [--seed seed.json]   (binds 127.0.0.1)
import argparse
import copy
import json
import mimetypes
import os
import secrets
import threading
from datetime import datetime, timedelta, timezone
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
LOCK = threading.Lock()
ORGS = {}
SESSIONS = {}  # token -> (org name, account id)


def fmt(d):
    return d.strftime("%Y-%m-%dT%H:%M:%S.") + "%03dZ" % (d.microsecond // 1000)


class Fault(Exception):
    def __init__(self, status, code, message, name="error", faults=None, path=""):
        super().__init__(message)
        self.status, self.code, self.message, self.name, self.faults, self.path = status, code, message, name, faults or [], path

    def json(self):
        return {"object": "fault", "name": self.name, "code": self.code, "message": self.message, "path": self.path,
                "reason": "", "status": self.status, "faults": [f.json() for f in self.faults]}


def not_found():
    return Fault(404, "kNotFound", "Not found.")


def ref(oid, obj, path=None):
    r = {"_id": oid, "object": obj}
    if path:
        r["path"] = path
    return r


def load(seed_path):
    now = datetime.now(timezone.utc)
    midnight = now.replace(hour=0, minute=0, second=0, microsecond=0)
    with open(seed_path) as f:
        seed = json.load(f)
    for name, o in seed["orgs"].items():
        org = {"studies": o["studies"], "groups": {g["_id"]: g for g in o["groups"]},
               "tasks": {t["_id"]: t for t in o["tasks"]}, "accounts": {}, "steps": {}, "responses": []}
        for s in org["studies"]:
            s["object"] = "c_study"
        for t in org["tasks"].values():
            t["object"] = "c_task"
            for st in t["c_steps"]:
                st["object"] = "c_step"
                org["steps"][st["_id"]] = st
        for a in o["accounts"]:
            a = dict(a)
            days = a.pop("c_start_of_treatment_days_ago")
            a["c_start_of_treatment"] = fmt(midnight - timedelta(days=days))
            org["accounts"][a["_id"]] = a
        seeded = []
        for r in o["responses"]:
            created = now - timedelta(days=r["created_days_ago"], minutes=1)
            seeded.append(stored_response(r["_id"], r["c_task"], r["c_account"], r["c_group"], r["c_step_responses"], created))
        org["responses"] = sorted(seeded, key=lambda r: r["created"])
        ORGS[name] = org


def stored_response(rid, task, account, group, step_responses, created):
    return {"_id": rid, "object": "c_task_response", "c_task": ref(task, "c_task"), "c_account": ref(account, "account"),
            "c_group": ref(group, "c_group"), "c_step_responses": step_responses, "created": fmt(created)}


def account_json(a):
    g = a["c_group"]
    return {"_id": a["_id"], "object": "account", "email": a["email"], "name": a["name"],
            "c_start_of_treatment": a["c_start_of_treatment"], "c_group": ref(g, "c_group", "/c_groups/" + g)}


def value_of(doc, field):
    v = doc.get(field)
    return v.get("_id") if isinstance(v, dict) else v


def run_pipeline(docs, pipeline):
    for stage in pipeline:
        (op, spec), = stage.items()
        if op == "$match":
            docs = [d for d in docs if all(value_of(d, k) == v for k, v in spec.items())]
        elif op == "$project":
            docs = [{k: d[k] for k in ["_id"] + [k for k, on in spec.items() if on] if k in d} for d in docs]
        elif op == "$group":
            key = spec["_id"].lstrip("$")
            rows = {}
            for d in docs:
                row = rows.setdefault(json.dumps(d.get(key), sort_keys=True), {"_id": d.get(key)})
                for out, acc in spec.items():
                    if out == "_id":
                        continue
                    (aop, field), = acc.items()
                    if aop != "$last":
                        raise Fault(400, "kInvalidArgument", "Unsupported accumulator " + aop + ".")
                    row[out] = d.get(field.lstrip("$"))
            docs = list(rows.values())
        else:
            raise Fault(400, "kInvalidArgument", "Unsupported pipeline stage " + op + ".")
    return docs


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def handle_request(self, method):
        url = urlparse(self.path)
        parts = url.path.strip("/").split("/")
        self.query = parse_qs(url.query)
        self.cookie = None
        try:
            with LOCK:
                if len(parts) < 3 or parts[1] != "v2" or parts[0] not in ORGS:
                    raise not_found()
                self.org_name, self.org = parts[0], ORGS[parts[0]]
                result = self.route(method, parts[2:])
        except Fault as f:
            result = (f.status, f.json())
        status, body = result
        if isinstance(body, tuple):
            ctype, data = body
        else:
            ctype, data = "application/json", json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        if self.cookie:
            self.send_header("Set-Cookie", "md.sid=" + self.cookie + "; Path=/; HttpOnly")
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            body = None
        if not isinstance(body, dict):
            raise Fault(400, "kInvalidArgument", "The request body is not a JSON object.")
        return body

    def account(self):
        c = SimpleCookie(self.headers.get("Cookie") or "")
        s = SESSIONS.get(c["md.sid"].value) if "md.sid" in c else None
        if not s or s[0] != self.org_name or s[1] not in self.org["accounts"]:
            raise Fault(403, "kNotLoggedIn", "Not logged in.")
        return self.org["accounts"][s[1]]

    def route(self, method, p):
        org = self.org
        if method == "POST" and p == ["accounts", "login"]:
            return self.login(self.body())
        if method == "GET" and p == ["accounts", "me"]:
            return 200, account_json(self.account())
        if method == "GET" and p == ["c_studies"]:
            return 200, {"object": "list", "data": org["studies"], "hasMore": False}
        if method == "GET" and len(p) == 4 and p[0] == "c_studies" and p[2] == "files":
            path = os.path.join(FILES, p[3])
            if not any(s["_id"] == p[1] for s in org["studies"]) or not os.path.isfile(path):
                raise not_found()
            with open(path, "rb") as f:
                return 200, (mimetypes.guess_type(path)[0] or "application/octet-stream", f.read())
        if method == "GET" and len(p) == 3 and p[0] == "c_groups" and p[2] == "c_tasks":
            self.account()
            group = org["groups"].get(p[1])
            if group is None:
                raise not_found()
            return 200, {"object": "list", "data": [org["tasks"][t] for t in group["c_tasks"]], "hasMore": False}
        if method == "POST" and p == ["c_task_responses"]:
            return self.post_response(self.account(), self.body())
        if method == "GET" and p == ["c_task_responses"]:
            self.account()
            try:
                pipeline = json.loads(self.query.get("pipeline", ["[]"])[0])
            except ValueError:
                raise Fault(400, "kInvalidArgument", "The pipeline is not valid JSON.")
            return 200, {"object": "list", "data": run_pipeline(copy.deepcopy(org["responses"]), pipeline), "hasMore": False}
        if method == "GET" and len(p) == 3 and p[0] == "c_tasks" and p[2] == "consent":
            return self.consent(self.account(), p[1])
        raise not_found()

    def login(self, body):
        email, password = body.get("email"), body.get("password")
        if not email or not password:
            raise Fault(400, "kInvalidArgument", "Email and password are required.")
        a = next((a for a in self.org["accounts"].values() if a["email"] == email), None)
        if a is None or a["password"] != password:
            raise Fault(403, "kInvalidCredentials", "Invalid email/password combination.")
        for token in [t for t, s in SESSIONS.items() if s == (self.org_name, a["_id"])]:
            del SESSIONS[token]
        self.cookie = secrets.token_hex(16)
        SESSIONS[self.cookie] = (self.org_name, a["_id"])
        return 200, account_json(a)

    def post_response(self, account, body):
        org = self.org
        answers = body.get("c_step_responses") or []
        updates = {}
        for r in answers:
            step = org["steps"].get(r.get("c_step"), {})
            field, value = step.get("c_account_map"), r.get("c_value")
            if not field or value is None:
                continue
            if any(a[field] == value for a in org["accounts"].values() if a is not account and field in a):
                sub = Fault(400, "kExists", "That " + field + " is already in use.", path=field)
                raise Fault(400, "kValidationError", "Validation error.", "validation", [sub])
            updates[field] = value
        account.update(updates)
        r = stored_response(secrets.token_hex(12), body.get("c_task"), account["_id"], body.get("c_group") or account["c_group"],
                            answers, datetime.now(timezone.utc))
        org["responses"].append(r)
        return 201, r

    def consent(self, account, task_id):
        task = self.org["tasks"].get(task_id)
        mine = [r for r in self.org["responses"]
                if r["c_task"]["_id"] == task_id and r["c_account"]["_id"] == account["_id"]]
        if task is None or not mine:
            raise not_found()
        r = mine[-1]
        texts = [str(a.get("c_value")) for a in r["c_step_responses"] if a.get("c_value") is not None
                 and self.org["steps"].get(a.get("c_step"), {}).get("c_type") == "text"]
        return 200, {"object": "c_signed_consent", "_id": r["_id"], "c_task": task_id,
                     "c_document": task.get("c_consent_document"), "c_signer": " ".join(texts), "c_signed": r["created"]}


def main():
    ap = argparse.ArgumentParser(description="Cortex back-end stand-in")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    args = ap.parse_args()
    load(args.seed)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("cortex stand-in listening on 127.0.0.1:%d" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
