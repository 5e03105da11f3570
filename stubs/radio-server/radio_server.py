#!/usr/bin/env python3
"""Stand-in for the radio server that the app syncs with, which cannot be had.

It answers the app's API on its own data file (radios.json beside it, or --data):
  POST /api/v2/radio          the add, edit and delete lists that bring the client's radios of a
                              country in line with the file's radios of that country
  POST /api/v2/content_radio  edit and delete for the client's favourites of any country
  POST /api/v2/radio_time     stores the uploaded listening times; GET lists what was stored
Request bodies may be gzip-encoded, and every API call needs the Authorization key of the file
(or --api-key). The data file is read again for each request, so edits to it show at once.
Stream URLs in the file that start with "/" are served by this program, at its own address.
"""
import argparse
import gzip
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


class RadioServer(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, port, data_path, api_key):
        super().__init__(("127.0.0.1", port), Handler)
        self.base = "http://localhost:%d" % port
        self.data_path = data_path
        self.api_key = api_key
        self.radio_times = []
        self.lock = threading.Lock()

    def data(self):
        with open(self.data_path, encoding="utf-8") as f:
            return json.load(f)

    def radios(self, data, code):
        """The file's radios of a country in the app's wire form, in the file's order."""
        return [self.wire(r) for r in data.get("countries", {}).get(code, [])]

    def wire(self, radio):
        absolute = lambda url: self.base + url if url.startswith("/") else url
        return {"n": radio["name"], "l": absolute(radio["lq"]), "h": absolute(radio["hq"]),
                "w": absolute(radio["website"]) if radio.get("website") else None,
                "r": bool(radio.get("recommended")),
                "p": radio.get("position", 0)}


def differs(server, client):
    return any(server.get(k) != client.get(k) for k in ("l", "h", "w", "r", "p"))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body):
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def request_json(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.headers.get("Content-Encoding", "").lower() == "gzip":
            body = gzip.decompress(body)
        return json.loads(body or b"{}")

    def authorized(self):
        data = self.server.data()
        key = self.server.api_key or data.get("api_key")
        if self.headers.get("Authorization") != key:
            self.reply(401, {"error": "unauthorized"})
            return None
        return data

    def do_POST(self):
        data = self.authorized()
        if data is None:
            return
        request = self.request_json()
        if self.path == "/api/v2/radio":
            self.reply(200, self.sync_country(data, request))
        elif self.path == "/api/v2/content_radio":
            self.reply(200, self.sync_favourites(data, request))
        elif self.path == "/api/v2/radio_time":
            with self.server.lock:
                self.server.radio_times.append(request)
            self.reply(200, {})
        else:
            self.reply(404, {"error": "unknown"})

    def do_GET(self):
        if self.path == "/api/v2/radio_time":
            if self.authorized() is not None:
                with self.server.lock:
                    self.reply(200, list(self.server.radio_times))
        else:
            self.reply(404, {"error": "unknown"})

    def sync_country(self, data, request):
        server = self.server.radios(data, request.get("country_code"))
        client = {r["n"]: r for r in request.get("radios") or []}
        names = {r["n"] for r in server}
        return {"add": [r for r in server if r["n"] not in client],
                "edit": [r for r in server if r["n"] in client and differs(r, client[r["n"]])],
                "delete": [name for name in client if name not in names]}

    def sync_favourites(self, data, request):
        edit, delete = [], []
        for item in request.get("radios") or []:
            code = (item.get("country") or {}).get("code")
            radio = item.get("radio") or {}
            match = [r for r in self.server.radios(data, code) if r["n"] == radio.get("n")]
            if not match:
                delete.append(item)
            elif differs(match[0], radio):
                edit.append({"radio": match[0], "country": {"code": code}})
        return {"edit": edit, "delete": delete}

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8321)
    parser.add_argument("--data", default=os.path.join(HERE, "radios.json"))
    parser.add_argument("--api-key", help="the Authorization key to require instead of the file's")
    args = parser.parse_args()
    server = RadioServer(args.port, args.data, args.api_key)
    print("radio server on %s" % server.base, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
