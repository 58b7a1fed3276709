#!/usr/bin/env python3
"""Stand-in for the releases API (a server that can't be had here), on 127.0.0.1.

GET /repos/<owner>/<repo>/releases/latest answers the newest release, by published_at, of the
JSON list of releases in RELEASES_FILE (objects with tag_name and published_at), and 404 when
the list is empty. Usage: releases_api.py RELEASES_FILE PORT
"""
import json, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        with open(sys.argv[1], encoding="utf-8") as f:
            releases = json.load(f)
        if not re.fullmatch(r"/repos/[^/]+/[^/]+/releases/latest", self.path) or not releases:
            self.send_error(404)
            return
        body = json.dumps(max(releases, key=lambda r: r.get("published_at", ""))).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[2])), Handler).serve_forever()
