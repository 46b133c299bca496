#!/usr/bin/env python3
"""Stand-in for TheTVDB v3 REST API (not reachable here), answering the calls helpers/TvdbApi makes
from a JSON data file (see series.json), plus the banners (one solid-colour PNG per known path).

    python3 stubs/tvdb/server.py --port 8090 --data stubs/tvdb/series.json

Listens on 127.0.0.1; with --port 0 it picks a free port. The first stdout line is "PORT <n>".
Point the app at it with -Dmytv.tvdb.url=http://127.0.0.1:<n> and
-Dmytv.tvdb.banners=http://127.0.0.1:<n>/banners/ (read by TvdbApi).

Calls: POST /login; GET|HEAD /series/{id}; GET /series/{id}/episodes?page=N;
GET /series/{id}/images/query?keyType=K; GET /search/series?name=|imdbId=; GET /banners/<path>.
All but /login and /banners need "Authorization: Bearer <token from /login>", else 401.
Accept-Language (en, es) picks the language of names, overviews and episode titles; a series has
the languages of its "seriesName" entries. Episodes of an id not in the data answer 400, and 404
when the series has no episodes in that language.
"""
import argparse
import colorsys
import hashlib
import json
import secrets
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = {}
TOKENS = set()


def png(width, height, rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def banner_paths():
    paths = set()
    for s in DATA["series"]:
        paths.update(p for p in (s.get("poster"), s.get("fanart")) if p)
        for images in s.get("images", {}).values():
            paths.update(i["fileName"] for i in images)
    return paths


def find_series(series_id):
    return next((s for s in DATA["series"] if str(s["id"]) == series_id), None)


def info(s, lang):
    return {"id": s["id"], "seriesName": s["seriesName"].get(lang), "status": s.get("status", ""),
            "firstAired": s.get("firstAired", ""), "network": s.get("network", ""),
            "genre": s.get("genre", []), "overview": s.get("overview", {}).get(lang),
            "imdbId": s.get("imdbId", ""), "siteRating": s.get("siteRating", 0),
            "siteRatingCount": s.get("siteRatingCount", 0), "poster": s.get("poster", ""),
            "fanart": s.get("fanart", "")}


def summary(s, lang):
    return {"id": s["id"], "seriesName": s["seriesName"].get(lang), "network": s.get("network", ""),
            "overview": s.get("overview", {}).get(lang), "status": s.get("status", "")}


class Handler(BaseHTTPRequestHandler):

    def reply(self, code, body, kind="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def authorized(self):
        auth = self.headers.get("Authorization", "")
        return auth.startswith("Bearer ") and auth[7:] in TOKENS

    def do_POST(self):
        if urlsplit(self.path).path != "/login":
            return self.reply(405, {"Error": "Method not allowed"})
        try:
            key = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0)))).get("apikey")
        except (ValueError, AttributeError):
            key = None
        if not key:
            return self.reply(401, {"Error": "API Key Required"})
        token = secrets.token_hex(16)
        TOKENS.add(token)
        self.reply(200, {"token": token})

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlsplit(self.path)
        parts = [unquote(p) for p in url.path.strip("/").split("/")]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if parts[0] == "banners" and self.command == "GET":
            path = "/".join(parts[1:])
            if path not in banner_paths():
                return self.reply(404, {"Error": "Not found"})
            hue = hashlib.md5(path.encode("utf-8")).digest()[0] / 255.0
            rgb = [int(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.55, 0.6)]
            size = (320, 180) if "fanart" in path else (170, 250)
            return self.reply(200, png(size[0], size[1], rgb), "image/png")
        if not self.authorized():
            return self.reply(401, {"Error": "Not authorized"})
        lang = self.headers.get("Accept-Language", "en")[:2].lower()
        if parts[0] == "series" and len(parts) >= 2:
            s = find_series(parts[1])
            if len(parts) == 2:
                return self.reply(200, {"data": info(s, lang)}) if s else self.reply(404, {"Error": "ID: not found"})
            if self.command == "GET" and parts[2:] == ["episodes"]:
                return self.episodes(s, lang, query.get("page", "1"))
            if self.command == "GET" and parts[2:] == ["images", "query"] and s:
                images = [{"fileName": i["fileName"], "keyType": query.get("keyType"),
                           "ratingsInfo": {"average": i.get("rating", 0)}}
                          for i in s.get("images", {}).get(query.get("keyType"), []) if i.get("language") == lang]
                return self.reply(200, {"data": images}) if images else self.reply(404, {"Error": "No results"})
        if self.command == "GET" and parts == ["search", "series"]:
            name, imdb = query.get("name"), query.get("imdbId")
            found = [summary(s, lang) for s in DATA["series"]
                     if (name and name.lower() in (s["seriesName"].get(lang) or "").lower())
                     or (imdb and imdb == s.get("imdbId"))]
            return self.reply(200, {"data": found}) if found else self.reply(404, {"Error": "Resource not found"})
        self.reply(404, {"Error": "Not found"})

    def episodes(self, s, lang, page):
        if not s:
            return self.reply(400, {"Error": "Invalid series id"})
        episodes = s.get("episodes", []) if lang in s["seriesName"] else []
        size = DATA.get("pageSize", 100)
        last = (len(episodes) + size - 1) // size
        page = int(page) if page.isdigit() else 1
        if not 1 <= page <= last:
            return self.reply(404, {"Error": "No results for your query"})
        data = [{"id": e["id"], "airedSeason": e["season"], "airedEpisodeNumber": e["number"],
                 "episodeName": e.get("episodeName", {}).get(lang), "firstAired": e.get("firstAired", "")}
                for e in episodes[(page - 1) * size:page * size]]
        self.reply(200, {"links": {"first": 1, "last": last, "next": page + 1 if page < last else None,
                                   "prev": page - 1 if page > 1 else None}, "data": data})


def main():
    parser = argparse.ArgumentParser(description="TheTVDB v3 API stand-in")
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--data", required=True)
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
