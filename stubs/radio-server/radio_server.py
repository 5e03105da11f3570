#!/usr/bin/env python3
"""Stand-in for the radio server that the app syncs with, which cannot be had.

It answers the app's API on its own data file (radios.json beside it, or --data):
  POST /api/v2/radio          the add, edit and delete lists that bring the client's radios of a
                              country in line with the file's radios of that country
  POST /api/v2/content_radio  edit and delete for the client's favourites of any country
  POST /api/v2/radio_time     stores the uploaded listening times; GET lists what was stored
Request bodies may be gzip-encoded, and every API call needs the Authorization key of the file
(or --api-key). The data file is read again for each request, so edits to it show at once.
Stream URLs in the file that start with "/" are served by this program, at its own address:
  GET /stream/<radio>/<quality>.mp3   a live MPEG audio stream (silent frames, 128 kbit/s for hq
                                      and 64 kbit/s otherwise), made as it is sent; with the
                                      request header Icy-MetaData: 1 it carries ICY StreamTitle
                                      metadata, a new title every 30 seconds
  GET /stream/<radio>/<quality>.m3u8  a live HLS playlist of 2-second MPEG audio segments,
                                      GET /stream/<radio>/<quality>/<n>.mp3
  GET /site/<page>                    a small web page standing for a radio's or the app's site
"""
import argparse
import gzip
import json
import os
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
SAMPLES_PER_FRAME = 1152
SAMPLE_RATE = 44100
FRAME_SECONDS = SAMPLES_PER_FRAME / SAMPLE_RATE
SEGMENT_SECONDS = 2
TITLE_SECONDS = 30
ICY_INTERVAL = 8192


def mp3_frame(quality):
    """One silent MPEG-1 Layer III frame, mono at 44.1 kHz: a header and zeroed side info and data."""
    kbps, index = (128, 0x9) if quality == "hq" else (64, 0x5)
    header = bytes([0xFF, 0xFB, index << 4, 0xC0])
    return header + bytes(144 * kbps * 1000 // SAMPLE_RATE - len(header))


def stream_title(radio, at):
    return "%s - Track %d" % (radio, int(at // TITLE_SECONDS) + 1)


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
        parts = self.path.split("?")[0].strip("/").split("/")
        if self.path == "/api/v2/radio_time":
            if self.authorized() is not None:
                with self.server.lock:
                    self.reply(200, list(self.server.radio_times))
        elif parts[0] == "stream" and len(parts) == 3 and parts[2].endswith(".mp3"):
            self.live_stream(parts[1], parts[2][:-4])
        elif parts[0] == "stream" and len(parts) == 3 and parts[2].endswith(".m3u8"):
            self.playlist(parts[1], parts[2][:-5])
        elif parts[0] == "stream" and len(parts) == 4 and parts[3].endswith(".mp3"):
            frames = int(SEGMENT_SECONDS / FRAME_SECONDS) + 1
            self.send_bytes("audio/mpeg", mp3_frame(parts[2]) * frames)
        elif parts[0] == "site":
            page = "<html><body><h1>%s</h1></body></html>" % "/".join(parts[1:])
            self.send_bytes("text/html", page.encode())
        else:
            self.reply(404, {"error": "unknown"})

    def send_bytes(self, content_type, payload):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def playlist(self, radio, quality):
        """A live window of the last three segments; the sequence moves on with the clock."""
        sequence = int(time.time() // SEGMENT_SECONDS)
        lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % SEGMENT_SECONDS,
                 "#EXT-X-MEDIA-SEQUENCE:%d" % (sequence - 2)]
        for n in range(sequence - 2, sequence + 1):
            lines += ["#EXTINF:%.3f," % SEGMENT_SECONDS, "%s/%d.mp3" % (quality, n)]
        self.send_bytes("application/vnd.apple.mpegurl", ("\n".join(lines) + "\n").encode())

    def live_stream(self, radio, quality):
        """Sends frames at the pace they play (after a two-second head start) until the client goes."""
        icy = self.headers.get("Icy-MetaData") == "1"
        prefix = "/stream/%s/" % radio
        radio = next((r["name"] for radios in self.server.data().get("countries", {}).values()
                      for r in radios if r["lq"].startswith(prefix)), radio)
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.send_header("Connection", "close")
        if icy:
            self.send_header("icy-name", radio)
            self.send_header("icy-metaint", str(ICY_INTERVAL))
        self.end_headers()
        self.close_connection = True
        frame, start, sent, until_meta = mp3_frame(quality), time.time(), 0, ICY_INTERVAL
        try:
            while True:
                ahead = sent * FRAME_SECONDS - (time.time() - start) - 2
                if ahead > 0:
                    time.sleep(ahead)
                data = frame
                while icy and len(data) >= until_meta:
                    title = "StreamTitle='%s';" % stream_title(radio, time.time() - start)
                    meta = title.encode().ljust(-(-len(title) // 16) * 16, b"\0")
                    self.wfile.write(data[:until_meta] + bytes([len(meta) // 16]) + meta)
                    data, until_meta = data[until_meta:], ICY_INTERVAL
                self.wfile.write(data)
                until_meta -= len(data)
                sent += 1
        except (BrokenPipeError, ConnectionResetError):
            pass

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
