#!/usr/bin/env python3
"""Stand-in for the game's backend server, for trying and testing the online jobs on this machine.

It keeps the scores submitted while it runs, answers the global high-score list in the form the
game reads (ten ranked entries, each followed by "~~", then "{10"), and draws a 200 x 200 PNG map
for a location name: roads in the game's road colour from some of the map's edge entry points to
the base in the middle, chosen from the name. The game reaches it as its HTTP proxy:
    python3 stubs/backend.py 8808
    java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8808 ... org.microemu.app.Main RapidAction
"""
import socketserver
import struct
import sys
import threading
import zlib
from urllib.parse import parse_qs, urlsplit

ROAD = (0xFF, 0xFB, 0x73)  # ARGB -1165, one of the road colours the game scans for
GRASS = (0x3C, 0x6E, 0x2A)
ENTRIES = [(100, 0), (0, 100), (199, 100), (100, 199), (60, 0), (140, 0),
           (0, 60), (0, 140), (199, 60), (199, 140), (60, 199), (140, 199)]
scores = []  # (score, name, country)
lock = threading.Lock()


def map_png(entries):
    """A 200 x 200 map: a 7 pixel wide road from each entry point to the centre (100, 100)."""
    pixels = [[GRASS] * 200 for _ in range(200)]
    for ex, ey in entries:
        for t in range(201):
            cx, cy = ex + (100 - ex) * t // 200, ey + (100 - ey) * t // 200
            for y in range(max(0, cy - 3), min(200, cy + 4)):
                for x in range(max(0, cx - 3), min(200, cx + 4)):
                    pixels[y][x] = ROAD
    raw = b"".join(b"\0" + bytes(c for p in row for c in p) for row in pixels)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 200, 200, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def location_map(name):
    """Two to twelve roads, picked by the bits of the name's checksum."""
    bits = zlib.crc32(name.encode())
    chosen = [e for i, e in enumerate(ENTRIES) if bits >> i & 1]
    return map_png((chosen + [e for e in ENTRIES if e not in chosen])[:max(2, len(chosen))])


def high_scores():
    with lock:
        best = sorted(scores, key=lambda s: -s[0])[:10]
    text = ""
    for rank in range(10):
        text += ("%d. %s %d" % (rank + 1, best[rank][1], best[rank][0]) if rank < len(best) else "%d. -" % (rank + 1)) + "~~"
    return (text + "{10").encode()


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        line = self.rfile.readline().decode("latin-1").strip()
        while self.rfile.readline() not in (b"\r\n", b"\n", b""):
            pass
        # The game sends its URLs as they are, spaces included: the target is all between the
        # method and the protocol.
        target = line[line.find(" ") + 1:line.rfind(" HTTP/")] if " HTTP/" in line else ""
        url = urlsplit(target)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        status, body, kind = "200 OK", b"OK", "text/plain"
        if url.path == "/backend/scoresubmission.asp" and query.get("score", "").isdigit():
            with lock:
                scores.append((int(query["score"]), query.get("name", "?"), query.get("country", "")))
        elif url.path == "/backend/globalhighscore1.asp":
            body = high_scores()
        elif url.path == "/backend/map.asp" and query.get("location", "").strip():
            body, kind = location_map(query["location"]), "image/png"
        else:
            status, body = "404 Not Found", b"not found"
        self.wfile.write(("HTTP/1.1 %s\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n"
                          % (status, kind, len(body))).encode() + body)


if __name__ == "__main__":
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    server = socketserver.ThreadingTCPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8808), Handler)
    print("backend stand-in on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
