#!/usr/bin/python3
# Stand-in for the app's own HTTP server (not available); see README.
# Answers the JSON paths the app posts to, and the media stand-in's /<dir>/<name>,
# on 127.0.0.1 port 80 (HTTP) and 443 (HTTPS), for any host name.
# State lives in memory, starting from seed.json.

import json
import mimetypes
import os
import shutil
import ssl
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import urlsplit

HERE = Path(__file__).resolve().parent
STATE_DIR = (HERE / ".." / ".." / "target" / "stub-server").resolve()
MEDIA_DIR = HERE / "media"
HOSTS = ["api.example", "service.example", "server.example", "vision.host.example",
         "feedback.example", "api.app.example", "media.example"]

LOCK = threading.Lock()
STORE = {}


def load_seed():
    seed = json.loads((HERE / "seed.json").read_text(encoding="utf-8"))
    STORE["users"] = {}
    STORE["messages"] = []
    STORE["likes"] = {}
    STORE["comments"] = {}
    STORE["feedback"] = []
    STORE["hrtf_voices"] = list(seed.get("hrtf_voices", []))
    STORE["hrtf_results"] = []
    STORE["media"] = {}
    for m in seed.get("messages", []):
        STORE["messages"].append({
            "message_name": m["message_name"],
            "message_title": m["message_title"],
            "message_index": int(m["message_index"]),
            "details": list(m.get("details", [])),
        })


def find_message(name):
    for m in STORE["messages"]:
        if m["message_name"] == name:
            return m
    return None


def to_int(value, default=0):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


# ---- API paths: each takes the request JSON and returns the reply JSON ----

PROFILE_PATHS = ["uploadusername", "uploadusersex", "uploaduserage",
                 "uploadusereyecondition", "uploaduseraddress"]


def newuserlogin(req):
    user = STORE["users"].get(str(req.get("user_name", "")))
    if user is None or user["password"] != str(req.get("password", "")):
        return {"check_result": "false", "user_message_changed": False}
    changed = all(p in user["sent"] for p in PROFILE_PATHS)
    return {"check_result": "true", "user_message_changed": changed}


def newuserregister(req):
    name = str(req.get("user_name", ""))
    if name == "" or name in STORE["users"]:
        return {"check_result": "false"}
    STORE["users"][name] = {
        "password": str(req.get("password", "")),
        "user_other_name": "", "user_sex": 0, "user_age": 0,
        "user_eye_condition": 0, "user_address_name": "", "image_url": "",
        "sent": set(),
    }
    return {"check_result": "true"}


def reviseuserpassword(req):
    user = STORE["users"].get(str(req.get("user_name", "")))
    if user is None:
        return {"check_result": "false"}
    user["password"] = str(req.get("password", ""))
    return {"check_result": "true"}


def newuserlogout(req):
    known = str(req.get("user_name", "")) in STORE["users"]
    return {"check_result": "true" if known else "false"}


def getusermessage(req):
    user = STORE["users"].get(str(req.get("user_name", "")))
    if user is None:
        user = {"user_other_name": "", "image_url": "", "user_address_name": "",
                "user_sex": 0, "user_age": 0, "user_eye_condition": 0}
    return {
        "user_name": user["user_other_name"],
        "user_head_address": user["image_url"],
        "user_address_name": user["user_address_name"],
        "user_sex": user["user_sex"] == 1,
        "user_age": user["user_age"],
        "user_eye_condition": user["user_eye_condition"],
    }


def upload_field(path, field, convert):
    def handler(req):
        user = STORE["users"].get(str(req.get("user_name", "")))
        if user is None:
            return {"upload_result": "false"}
        user[field] = convert(req.get(field))
        user["sent"].add(path)
        return {"upload_result": "true"}
    return handler


def as_text(value):
    return "" if value is None else str(value)


def downloadallmessage(req):
    index = to_int(req.get("message_index"), -1)
    rows = [{"message_name": m["message_name"], "message_title": m["message_title"]}
            for m in STORE["messages"] if m["message_index"] == index]
    return {"comments_all_message": rows}


def addmessage(req):
    name = as_text(req.get("message_name"))
    if name == "" or find_message(name) is not None:
        return {"add_result": False}
    STORE["messages"].append({
        "message_name": name,
        "message_title": as_text(req.get("message_title")),
        "message_index": to_int(req.get("message_index")),
        "details": [],
    })
    return {"add_result": True}


def addmessagedetailcontent(req):
    m = find_message(as_text(req.get("message_name")))
    if m is None:
        return {"add_result": "false"}
    m["details"].append({
        "message_detail_line": to_int(req.get("message_detail_line")),
        "message_detail_type": to_int(req.get("message_detail_type")),
        "message_detail_number": to_int(req.get("message_detail_number")),
        "message_detail_introduction": as_text(req.get("message_detail_introduction")),
        "message_detail_content": as_text(req.get("message_detail_content")),
    })
    return {"add_result": "true"}


def checkmessagetoread(req):
    m = find_message(as_text(req.get("message_name")))
    rows = [] if m is None else [
        {"message_detail_line": to_int(d.get("message_detail_line")),
         "message_detail_type": to_int(d.get("message_detail_type")),
         "message_detail_number": to_int(d.get("message_detail_number")),
         "message_detail_introduction": as_text(d.get("message_detail_introduction")),
         "message_detail_content": as_text(d.get("message_detail_content"))}
        for d in m["details"]]
    return {"detail_message_numbers": len(rows), "detail_contents_of_the_message": rows}


def count(kind):
    def handler(req):
        counts = STORE["likes"].setdefault(as_text(req.get("message_name")),
                                           {"like": 0, "unlike": 0})
        counts[kind] += 1
        return {"check_result": "true", "like_numbers": counts["like"],
                "unlike_numbers": counts["unlike"]}
    return handler


def downloadcommentmessagefornew(req):
    rows = STORE["comments"].get(as_text(req.get("message_name")), [])
    return {"comment_numbers": len(rows), "comments_all_message": list(rows)}


def givecommenttothemessagefornew(req):
    STORE["comments"].setdefault(as_text(req.get("message_name")), []).append(
        {"commenter_name": as_text(req.get("user_name")),
         "comment_context": as_text(req.get("comment_message"))})
    return {"check_result": "true"}


def uploadfeedback(req):
    STORE["feedback"].append({"user_name": as_text(req.get("user_name")),
                              "feedback_message": as_text(req.get("feedback_message"))})
    return {"upload_result": "true"}


def downloadhrtfvoice(req):
    rows = [{"hrtf_voice_index": str(v["hrtf_voice_index"]),
             "hrtf_voice_url": v["hrtf_voice_url"]} for v in STORE["hrtf_voices"]]
    return {"hrtf_numbers": len(rows), "comments_all_message": rows}


def uploadhrtftestresult(req):
    STORE["hrtf_results"].append({"user_name": as_text(req.get("user_name")),
                                  "hrtf_times": req.get("hrtf_times"),
                                  "hrtf_result": req.get("hrtf_result")})
    return {"upload_result": True}


API = {
    "newuserlogin": newuserlogin,
    "newuserregister": newuserregister,
    "reviseuserpassword": reviseuserpassword,
    "newuserlogout": newuserlogout,
    "getusermessage": getusermessage,
    "uploadusername": upload_field("uploadusername", "user_other_name", as_text),
    "uploadusersex": upload_field("uploadusersex", "user_sex", to_int),
    "uploaduserage": upload_field("uploaduserage", "user_age", to_int),
    "uploadusereyecondition": upload_field("uploadusereyecondition", "user_eye_condition", to_int),
    "uploaduseraddress": upload_field("uploaduseraddress", "user_address_name", as_text),
    "uploaduserimageurl": upload_field("uploaduserimageurl", "image_url", as_text),
    "downloadallmessage": downloadallmessage,
    "addmessage": addmessage,
    "addmessagedetailcontent": addmessagedetailcontent,
    "checkmessagetoread": checkmessagetoread,
    "giveliketothemessage": count("like"),
    "giveunliketothemessage": count("unlike"),
    "giveliketothemessagefornew": count("like"),
    "giveunliketothemessagefornew": count("unlike"),
    "downloadcommentmessagefornew": downloadcommentmessagefornew,
    "givecommenttothemessagefornew": givecommenttothemessagefornew,
    "uploadfeedback": uploadfeedback,
    "downloadhrtfvoice": downloadhrtfvoice,
    "uploadhrtftestresult": uploadhrtftestresult,
}


class Handler(BaseHTTPRequestHandler):
    def setup(self):
        # The TLS handshake runs here, in the request's own thread.
        if isinstance(self.request, ssl.SSLSocket):
            self.request.do_handshake()
        super().setup()

    def segments(self):
        parts = [p for p in urlsplit(self.path).path.split("/") if p]
        if any(p in (".", "..") for p in parts):
            return []
        return parts

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, status, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send(status, body, "application/json; charset=utf-8")

    def not_found(self):
        self.send_json(404, {"error": "not found", "path": self.path})

    def do_POST(self):
        parts = self.segments()
        body = self.read_body()
        if len(parts) == 1 and parts[0] in API:
            try:
                text = body.decode("utf-8")
            except UnicodeDecodeError:
                text = body.decode("latin-1")
            try:
                req = json.loads(text) if text.strip() else {}
            except ValueError:
                req = {}
            if not isinstance(req, dict):
                req = {}
            with LOCK:
                reply = API[parts[0]](req)
            self.send_json(200, reply)
        elif len(parts) == 2:
            self.store_media(parts, body)
        else:
            self.not_found()

    def do_PUT(self):
        parts = self.segments()
        body = self.read_body()
        if len(parts) == 2:
            self.store_media(parts, body)
        else:
            self.not_found()

    def store_media(self, parts, body):
        content_type = self.headers.get("Content-Type") or ""
        with LOCK:
            STORE["media"][(parts[0], parts[1])] = (body, content_type)
        host = (self.headers.get("Host") or "media.example").split(":")[0]
        self.send_json(200, {"url": "http://%s/%s/%s" % (host, parts[0], parts[1])})

    def do_GET(self):
        parts = self.segments()
        if len(parts) == 2 and parts[0] == "_store" and parts[1] in ("feedback", "hrtf_results"):
            # Read-only view of what the app uploaded and never reads back, for checking it.
            with LOCK:
                self.send_json(200, STORE[parts[1]])
            return
        if len(parts) != 2:
            self.not_found()
            return
        with LOCK:
            stored = STORE["media"].get((parts[0], parts[1]))
        if stored is not None:
            body, content_type = stored
        else:
            path = MEDIA_DIR / parts[0] / parts[1]
            if not path.is_file():
                self.not_found()
                return
            body, content_type = path.read_bytes(), ""
        if not content_type or content_type.startswith("application/x-www-form-urlencoded"):
            content_type = mimetypes.guess_type(parts[1])[0] or "application/octet-stream"
        self.send(200, body, content_type)

    do_HEAD = do_GET


class Server(ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        # A client that connects and goes away (a port probe, a failed handshake) is not news.
        if not isinstance(sys.exc_info()[1], OSError):
            super().handle_error(request, client_address)


def prepare(fresh_hosts=True):
    """Make the state dir, the certificate, the trust store and the hosts copy."""
    STATE_DIR.mkdir(parents=True, exist_ok=True)
    cert, key, store = STATE_DIR / "cert.pem", STATE_DIR / "key.pem", STATE_DIR / "truststore.p12"
    if not cert.exists() or not key.exists():
        if store.exists():
            store.unlink()
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes",
                        "-days", "3650", "-subj", "/CN=api.example",
                        "-addext", "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS),
                        "-keyout", str(key), "-out", str(cert)],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    if not store.exists():
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub",
                        "-file", str(cert), "-keystore", str(store),
                        "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    if fresh_hosts or not (STATE_DIR / "hosts").exists():
        shutil.copyfile(HERE / "hosts", STATE_DIR / "hosts")


def main():
    if sys.argv[1:] == ["--prepare"]:
        # Used by with-server.sh when a server is already running: make missing files only.
        prepare(fresh_hosts=False)
        return
    prepare()
    load_seed()
    http_port = int(os.environ.get("STUB_HTTP_PORT", "80"))
    https_port = int(os.environ.get("STUB_HTTPS_PORT", "443"))
    http = Server(("127.0.0.1", http_port), Handler)
    https = Server(("127.0.0.1", https_port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(STATE_DIR / "cert.pem", STATE_DIR / "key.pem")
    https.socket = context.wrap_socket(https.socket, server_side=True,
                                         do_handshake_on_connect=False)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    print("stub server on http://127.0.0.1:%d and https://127.0.0.1:%d (state in %s)"
          % (http_port, https_port, STATE_DIR), flush=True)
    try:
        http.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
