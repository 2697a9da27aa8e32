#!/usr/bin/env python3
"""Stand-in for the web servers the app talks to (config, portal, recommendations, station info,
media and update hosts): serves ROOT/<host>/<path> over HTTPS on 127.0.0.1:443 for any host that
stubs/hosts points at this machine. A path ending in / serves its index.html; queries are ignored.

usage: serve.py ROOT CERT KEY
"""
import http.server
import os
import ssl
import sys
import urllib.parse


class Handler(http.server.SimpleHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def translate_path(self, path):
        host = (self.headers.get("Host") or "").split(":")[0]
        path = urllib.parse.unquote(urllib.parse.urlsplit(path).path)
        if path.endswith("/"):
            path += "index.html"
        parts = [p for p in path.split("/") if p not in ("", ".", "..")]
        return os.path.join(self.server.root, host, *parts)

    def list_directory(self, path):
        self.send_error(404)
        return None

    def log_message(self, fmt, *args):
        sys.stderr.write("stubs server: " + (fmt % args) + "\n")


def main():
    root, cert, key = sys.argv[1:4]
    server = http.server.ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    server.root = os.path.abspath(root)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
