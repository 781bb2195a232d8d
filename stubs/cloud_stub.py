"""Local stand-in for the OSB cloud (licence, pairing, orders REST + WebSocket, app update), for development and tests on this machine only.

Usage: python3 stubs/cloud_stub.py --port 8787 --orders stubs/orders.json [--update-dir DIR] [--pair-ttl SECONDS]
Binds 127.0.0.1 only. Standard library only.
"""
import argparse
import base64
import hashlib
import json
import os
import re
import secrets
import string
import struct
import threading
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"

ARGS = None
LOCK = threading.Lock()
ORDERS = {}    # order_id -> {"order": dict, "json": canonical str, "changed": datetime}
SOCKETS = []   # [store_id, socket, send lock]
PAIRS = {}     # code -> (pair_token, expiry epoch seconds)


def now():
    return datetime.now(timezone.utc)


def iso(dt):
    return dt.strftime("%Y-%m-%dT%H:%M:%S.") + "%03dZ" % (dt.microsecond // 1000)


def parse_iso(text):
    text = text.strip().replace("Z", "+00:00")
    dt = datetime.fromisoformat(text)
    return dt if dt.tzinfo else dt.replace(tzinfo=timezone.utc)


def load_orders(announce):
    """Re-read the orders file; returns False if it cannot be parsed (yet)."""
    try:
        with open(ARGS.orders, encoding="utf-8") as f:
            data = {str(o["order_id"]): o for o in json.load(f)}
    except (OSError, ValueError, KeyError, TypeError):
        return False
    changed, fresh, stamp = [], {}, now()
    with LOCK:
        for key, order in data.items():
            text = json.dumps(order, sort_keys=True)
            old = ORDERS.get(key)
            if old and old["json"] == text:
                fresh[key] = old
            else:
                fresh[key] = {"order": order, "json": text, "changed": stamp}
                changed.append(order)
        ORDERS.clear()
        ORDERS.update(fresh)
    if announce:
        for order in changed:
            broadcast(order.get("store_id"), {"cmd": "order", "order": order})
    return True


def watch_orders():
    last = os.stat(ARGS.orders).st_mtime_ns
    while True:
        time.sleep(0.5)
        try:
            mtime = os.stat(ARGS.orders).st_mtime_ns
        except OSError:
            continue
        if mtime != last and load_orders(announce=True):
            last = mtime


def ws_frame(opcode, payload):
    head = bytes([0x80 | opcode])
    n = len(payload)
    if n < 126:
        head += bytes([n])
    elif n < 65536:
        head += bytes([126]) + struct.pack("!H", n)
    else:
        head += bytes([127]) + struct.pack("!Q", n)
    return head + payload


def ws_send(entry, opcode, payload):
    with entry[2]:
        entry[1].sendall(ws_frame(opcode, payload))


def broadcast(store_id, message):
    payload = json.dumps(message).encode("utf-8")
    with LOCK:
        targets = [e for e in SOCKETS if e[0] == store_id]
    for entry in targets:
        try:
            ws_send(entry, 0x1, payload)
        except OSError:
            drop_socket(entry)


def drop_socket(entry):
    with LOCK:
        if entry in SOCKETS:
            SOCKETS.remove(entry)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send_json(self, status, obj):
        self.send_bytes(status, json.dumps(obj).encode("utf-8"), "application/json")

    def send_bytes(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def read_json(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return {}
        return body if isinstance(body, dict) else {}

    def authorised(self):
        return all((self.headers.get(h) or "").strip() for h in ("X-License-Key", "X-Device-Id"))

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.read_json()
        time.sleep(ARGS.latency)
        if path == "/device/activate":
            self.send_json(404, {"code": "INVALID_KEY"})
        elif path == "/device/validate":
            self.send_json(200, {"valid": False, "code": "REVOKED"})
        elif path == "/device/pair":
            code = "".join(secrets.choice(string.ascii_uppercase) for _ in range(3))
            code += "".join(secrets.choice(string.digits) for _ in range(3))
            token = secrets.token_hex(16)
            with LOCK:
                PAIRS[code] = (token, time.time() + ARGS.pair_ttl)
            self.send_json(200, {"code": code, "pair_token": token,
                                 "pair_url": "http://127.0.0.1:%d/pair?code=%s" % (ARGS.port, code),
                                 "expires_in": ARGS.pair_ttl, "poll_interval": 3})
        elif path == "/device/pair/status":
            with LOCK:
                session = PAIRS.get(body.get("code"))
                if session and session[1] <= time.time():
                    del PAIRS[body.get("code")]
                    session = None
            if session and session[0] == body.get("pair_token"):
                self.send_json(200, {"status": "pending"})
            else:
                self.send_json(404, {"code": "EXPIRED"})
        else:
            self.send_json(404, {"code": "NOT_FOUND"})

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/orders":
            self.get_orders(query)
        elif url.path == "/ws" and self.headers.get("Upgrade", "").lower() == "websocket":
            self.websocket(query.get("storeId"))
        elif url.path.startswith("/update/") and ARGS.update_dir:
            self.get_update(url.path[len("/update/"):])
        else:
            self.send_json(404, {"code": "NOT_FOUND"})

    def get_orders(self, query):
        if not self.authorised():
            return self.send_json(401, {"code": "UNAUTHORIZED"})
        since = None
        if query.get("since"):
            try:
                since = parse_iso(query["since"])
            except ValueError:
                return self.send_json(400, {"code": "BAD_SINCE"})
        with LOCK:
            orders = [e["order"] for e in ORDERS.values()
                      if e["order"].get("store_id") == query.get("store_id")
                      and (since is None or e["changed"] > since)]
        self.send_json(200, {"orders": orders, "server_time": iso(now())})

    def get_update(self, name):
        path = os.path.join(ARGS.update_dir, name)
        if not re.fullmatch(r"[A-Za-z0-9_-][A-Za-z0-9._-]*", name) or not os.path.isfile(path):
            return self.send_json(404, {"code": "NOT_FOUND"})
        with open(path, "rb") as f:
            data = f.read()
        kind = "application/json" if name == "manifest.json" else "application/vnd.android.package-archive"
        self.send_bytes(200, data, kind)

    def websocket(self, store_id):
        key = self.headers.get("Sec-WebSocket-Key")
        if not self.authorised():
            return self.send_json(401, {"code": "UNAUTHORIZED"})
        if not key:
            return self.send_json(400, {"code": "BAD_REQUEST"})
        accept = base64.b64encode(hashlib.sha1((key + WS_GUID).encode()).digest()).decode()
        self.send_response(101)
        self.send_header("Upgrade", "websocket")
        self.send_header("Connection", "Upgrade")
        self.send_header("Sec-WebSocket-Accept", accept)
        self.end_headers()
        self.close_connection = True
        entry = [store_id, self.connection, threading.Lock()]
        with LOCK:
            SOCKETS.append(entry)
        try:
            while self.ws_handle_frame(entry):
                pass
        except (OSError, ValueError):
            pass
        finally:
            drop_socket(entry)

    def ws_read(self, n):
        data = self.rfile.read(n)
        if len(data) < n:
            raise ValueError("connection closed")
        return data

    def ws_handle_frame(self, entry):
        b0, b1 = self.ws_read(2)
        opcode, n = b0 & 0x0F, b1 & 0x7F
        if n == 126:
            n = struct.unpack("!H", self.ws_read(2))[0]
        elif n == 127:
            n = struct.unpack("!Q", self.ws_read(8))[0]
        mask = self.ws_read(4) if b1 & 0x80 else bytes(4)
        payload = bytes(c ^ mask[i % 4] for i, c in enumerate(self.ws_read(n)))
        if opcode == 0x8:
            ws_send(entry, 0x8, payload[:2])
            return False
        if opcode == 0x9:
            ws_send(entry, 0xA, payload)
        elif opcode == 0x1:
            try:
                message = json.loads(payload.decode("utf-8"))
            except ValueError:
                return True
            if isinstance(message, dict) and message.get("cmd") == "ping":
                ws_send(entry, 0x1, b'{"cmd": "pong"}')
        return True


def main():
    global ARGS
    parser = argparse.ArgumentParser(description="Local cloud stub (127.0.0.1 only).")
    parser.add_argument("--port", type=int, default=8787)
    parser.add_argument("--orders", required=True)
    parser.add_argument("--update-dir")
    parser.add_argument("--pair-ttl", type=int, default=600)
    parser.add_argument("--latency", type=float, default=0, help="seconds each licence call takes")
    ARGS = parser.parse_args()
    if not load_orders(announce=False):
        parser.error("cannot read orders file %s" % ARGS.orders)
    threading.Thread(target=watch_orders, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("cloud stub listening on http://127.0.0.1:%d" % ARGS.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
