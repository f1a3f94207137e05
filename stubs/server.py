#!/usr/bin/env python3
"""Stand-in for the app's backend server (the real one can't be had here).

Written for the app's tests and its start: it answers under /DJG/ every address
the app calls (UrlConstant), from a seed data file, keeps what the app posts in
memory (uploaded files in a temporary directory) and serves files with byte ranges.

Usage: python3 server.py PORT SEED_JSON     (PORT 0 picks a free port)
It prints one line when listening and serves on 127.0.0.1 until killed.
Staff side, for the tests:
  POST /DJG/admin/replyMsg.htm     id, reply_content
  POST /DJG/admin/saveVersion.htm  type, phone_type, version_name, version_code, url, info
"""
import html
import json
import mimetypes
import os
import re
import shutil
import signal
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

# Lists served newest first, and lists served in id order.
NEWS = ['getCityHygieneInfo', 'getCityAfforestInfo', 'getLawEnforcementInfo', 'getStreetReviewInfo',
        'getConvenienceInfo', 'getGovernmentMsgInfo', 'getNoticeInfo', 'getPopularWillInfo']
PLAIN = ['getPhoneInfo', 'getLeaders', 'getAdvertismentInfo', 'getParentCategory']
# Details.htm type numbers, as RefreshListActivity numbers its lists.
DETAIL_TYPES = {0: 'getCityHygieneInfo', 1: 'getCityAfforestInfo', 2: 'getLawEnforcementInfo',
                3: 'getStreetReviewInfo', 4: 'getConvenienceInfo', 5: 'getLeaders',
                6: 'getGovernmentMsgInfo', 7: 'getNoticeInfo', 8: 'getPhoneInfo'}
MIME = {'.png': 'image/png', '.jpg': 'image/jpeg', '.amr': 'audio/amr', '.mp3': 'audio/mpeg',
        '.mp4': 'video/mp4', '.3gp': 'video/3gpp', '.mov': 'video/quicktime',
        '.apk': 'application/vnd.android.package-archive'}
COMPLAINT_KEYS = ['id', 'content', 'phone', 'address', 'pname', 'cname', 'longitude', 'latitude', 'status',
                  'content_reply', 'reply_time', 'file1', 'file2', 'file3', 'create_time', 'update_time',
                  'delay_time']
MSG_LIST_KEYS = ['id', 'p_id', 'msg_from_id', 'msg_to_id', 'title', 'is_reply', 'create_time', 'update_time']
MSG_KEYS = ['id', 'msg_from_id', 'msg_to_id', 'title', 'content', 'is_reply', 'create_time',
            'reply_content', 'reply_time']
USER_KEYS = ['id', 'md5', 'push_id', 'status', 'create_time', 'update_time']
VERSION_KEYS = ['id', 'version_name', 'version_code', 'url', 'info', 'create_time', 'update_time']


class Bad(Exception):
    """Bad input: answered with HTTP 200 and {"code": code, "msg": msg}."""

    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def text(p, name, required=True):
    v = p.get(name, '').strip()
    if required and not v:
        raise Bad(400, '缺少参数: ' + name)
    return v


def integer(p, name, default=None, minimum=None):
    v = p.get(name, '').strip()
    if not v and default is not None:
        return default
    try:
        n = int(v)
    except ValueError:
        raise Bad(400, ('缺少参数: ' if not v else '参数无效: ') + name)
    if minimum is not None and n < minimum:
        raise Bad(400, '参数无效: ' + name)
    return n


def number(p, name):
    try:
        return float(p.get(name, ''))
    except ValueError:
        raise Bad(400, '参数无效: ' + name)


def paged(rows, p):
    """A page (1-based) of rows when page or pageSize is given, else all rows."""
    if 'page' not in p and 'pageSize' not in p:
        return rows
    page, size = integer(p, 'page', 1, 1), integer(p, 'pageSize', 10, 1)
    return rows[(page - 1) * size:page * size]


def newest(rows):
    return sorted(rows, key=lambda r: (r.get('create_time') or '', r['id']), reverse=True)


def find(rows, id_):
    return next((r for r in rows if r['id'] == id_), None)


def pick(row, keys):
    return {k: row.get(k) for k in keys}


def next_id(rows):
    return max((r['id'] for r in rows), default=0) + 1


def parse_multipart(body, ctype):
    """Text fields and files ({name: (filename, bytes)}) of a multipart/form-data body."""
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        raise Bad(400, 'multipart boundary missing')
    fields, files = {}, {}
    for part in body.split(b'--' + m.group(1).encode('latin-1'))[1:]:
        if part.startswith(b'--'):
            break
        head, _, data = part[2:].partition(b'\r\n\r\n')
        if data.endswith(b'\r\n'):
            data = data[:-2]
        head = head.decode('utf-8', 'replace')
        name = re.search(r'[;\s]name="([^"]*)"', head)
        filename = re.search(r'filename="([^"]*)"', head)
        if not name:
            continue
        if filename:
            if filename.group(1) or data:
                files[name.group(1)] = (filename.group(1), data)
        else:
            fields[name.group(1)] = data.decode('utf-8', 'replace')
    return fields, files


class Store:
    def __init__(self, seed_path):
        with open(seed_path, encoding='utf-8') as f:
            self.db = json.load(f)
        for key in NEWS + PLAIN + ['getCategoryInfo', 'complaints', 'users', 'messages', 'versions']:
            self.db.setdefault(key, [])
        self.root = os.path.dirname(os.path.abspath(seed_path))  # seed paths ("files/x") are relative to it
        self.upload_dir = tempfile.mkdtemp(prefix='stub-uploads-')
        self.uploads = 0
        self.lock = threading.Lock()

    # ---- app endpoints (mobile/api/open/NAME.htm); each returns (msg, data) ----
    def call(self, name, p, files):
        db = self.db
        if name in NEWS:
            return '成功', paged(newest(db[name]), p)
        if name in PLAIN:
            return '成功', paged(sorted(db[name], key=lambda r: r['id']), p)
        return getattr(self, 'ep_' + name)(p, files)

    def ep_getCategoryInfo(self, p, files):
        pid = integer(p, 'p_id')
        if not find(self.db['getParentCategory'], pid):
            raise Bad(404, '部门不存在')
        return '成功', paged([c for c in self.db['getCategoryInfo'] if c['p_id'] == pid], p)

    def complaint_row(self, c):
        cat = find(self.db['getCategoryInfo'], c['category_id']) or {}
        dept = find(self.db['getParentCategory'], cat.get('p_id')) or {}
        return dict(pick(c, COMPLAINT_KEYS), pname=dept.get('name', ''), cname=cat.get('name', ''))

    def ep_saveComplaint(self, p, files):
        content, phone, address = text(p, 'content'), text(p, 'phone'), text(p, 'address')
        category_id = integer(p, 'category_id')
        if not find(self.db['getCategoryInfo'], category_id):
            raise Bad(404, '投诉类别不存在')
        t = now()
        c = {'id': next_id(self.db['complaints']), 'user_md5': text(p, 'user_md5', False), 'content': content,
             'phone': phone, 'category_id': category_id, 'latitude': number(p, 'latitude'),
             'longitude': number(p, 'longitude'), 'address': address, 'status': 0, 'content_reply': None,
             'reply_time': None, 'create_time': t, 'update_time': t, 'delay_time': None}
        for i in (1, 2, 3):
            c['file%d' % i] = None
            if 'file%d' % i in files:
                filename, data = files['file%d' % i]
                filename = re.sub(r'[^A-Za-z0-9._-]', '_', os.path.basename(filename.replace('\\', '/')))
                self.uploads += 1
                folder = os.path.join(self.upload_dir, str(self.uploads))
                os.makedirs(folder)
                with open(os.path.join(folder, filename or 'file'), 'wb') as f:
                    f.write(data)
                c['file%d' % i] = 'upload/%d/%s' % (self.uploads, filename or 'file')
        self.db['complaints'].append(c)
        return '投诉成功', self.complaint_row(c)

    def ep_getComplaintList(self, p, files):
        words = p.get('content', '').strip()
        rows = [c for c in newest(self.db['complaints']) if words in c['content']]
        return '成功', [self.complaint_row(c) for c in paged(rows, p)]

    def ep_addUser(self, p, files):
        md5, push_id = text(p, 'md5'), text(p, 'push_id', False)
        u = next((u for u in self.db['users'] if u['md5'] == md5), None)
        if u is None:
            u = {'id': next_id(self.db['users']), 'md5': md5, 'phone_type': text(p, 'phone_type', False),
                 'push_id': push_id, 'status': 0, 'create_time': now(), 'update_time': now()}
            self.db['users'].append(u)
        elif push_id:
            u['push_id'], u['update_time'] = push_id, now()
        return '成功', pick(u, USER_KEYS)

    def ep_sendMsgToLeader(self, p, files):
        from_id, to_id = integer(p, 'msg_from_id'), integer(p, 'msg_to_id')
        title, content = text(p, 'title'), text(p, 'content')
        if not find(self.db['getLeaders'], to_id):
            raise Bad(404, '领导不存在')
        m = {'id': next_id(self.db['messages']), 'p_id': None, 'msg_from_id': from_id, 'msg_to_id': to_id,
             'title': title, 'content': content, 'is_reply': 1, 'reply_content': None, 'reply_time': None,
             'create_time': now(), 'update_time': now()}
        self.db['messages'].append(m)
        return '发送成功', pick(m, MSG_KEYS)

    def ep_getMsgInfo(self, p, files):
        user = integer(p, 'type_id')
        rows = [m for m in newest(self.db['messages']) if m['msg_from_id'] == user]
        return '成功', [pick(m, MSG_LIST_KEYS) for m in paged(rows, p)]

    def ep_getMsgById(self, p, files):
        m = find(self.db['messages'], integer(p, 'id'))
        if m is None:
            raise Bad(404, '邮件不存在')
        return '成功', pick(m, MSG_KEYS)

    def ep_getVersionInfo(self, p, files):
        type_, phone_type = integer(p, 'type'), integer(p, 'phone_type')
        rows = [v for v in self.db['versions'] if v['type'] == type_ and v['phone_type'] == phone_type]
        if not rows:
            return '成功', {'id': 0}
        return '成功', pick(rows[-1], VERSION_KEYS)  # the version published last

    # ---- staff side (admin/NAME.htm) ----
    def admin_replyMsg(self, p, files):
        m = find(self.db['messages'], integer(p, 'id'))
        if m is None:
            raise Bad(404, '邮件不存在')
        m.update(is_reply=2, reply_content=text(p, 'reply_content'), reply_time=now(), update_time=now())
        return '回复成功', pick(m, MSG_KEYS)

    def admin_saveVersion(self, p, files):
        v = {'id': next_id(self.db['versions']), 'type': integer(p, 'type'), 'phone_type': integer(p, 'phone_type'),
             'version_name': text(p, 'version_name'), 'version_code': integer(p, 'version_code'),
             'url': text(p, 'url'), 'info': text(p, 'info', False), 'create_time': now(), 'update_time': now()}
        self.db['versions'].append(v)
        return '发布成功', pick(v, VERSION_KEYS)

    def details(self, p):
        try:
            rows = self.db[DETAIL_TYPES[int(p.get('type', ''))]]
            item = find(rows, int(p.get('id', '')))
        except (KeyError, ValueError):
            item = None
        if item is None:
            return None
        title = item.get('title') or item.get('name') or item.get('nick_name') or ''
        body = item.get('content') or item.get('phone') or ''
        return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body>'
                '<h2>%s</h2><p>%s</p><div>%s</div></body></html>'
                % (html.escape(title), html.escape(title), html.escape(item.get('create_time') or ''),
                   html.escape(body).replace('\n', '<br>')))

    def file_path(self, rel):
        """The local file for a served relative path ("files/..." or "upload/..."), or None."""
        if rel.startswith('files/'):
            base, full = os.path.join(self.root, 'files'), os.path.join(self.root, rel)
        elif rel.startswith('upload/'):
            base, full = self.upload_dir, os.path.join(self.upload_dir, rel[len('upload/'):])
        else:
            return None
        full = os.path.realpath(full)
        inside = full.startswith(os.path.realpath(base) + os.sep)
        return full if inside and os.path.isfile(full) else None


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, fmt, *args):  # one line a request, with its byte range
        sys.stderr.write('%s %s\n' % (getattr(self, 'requestline', ''), self.headers.get('Range', '') if hasattr(self, 'headers') else ''))

    def do_GET(self):
        self.route(False)

    def do_HEAD(self):
        self.route(False)

    def do_POST(self):
        self.route(True)

    def send(self, status, body, ctype, headers=()):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode('utf-8'), 'application/json;charset=UTF-8')

    def route(self, post):
        url = urlsplit(self.path)
        path = unquote(url.path)
        p = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        files = {}
        if post:
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
            ctype = self.headers.get('Content-Type', '')
            try:
                if ctype.startswith('multipart/form-data'):
                    fields, files = parse_multipart(body, ctype)
                    p.update(fields)
                else:
                    form = parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True)
                    p.update({k: v[0] for k, v in form.items()})
            except Bad as e:
                return self.send_json(200, {'code': e.code, 'msg': e.msg})
        store = self.store
        m = re.fullmatch(r'/DJG/(mobile/api/open|admin)/(\w+)\.htm', path)
        if m and self.command != 'HEAD':
            name = m.group(2)
            if m.group(1) == 'admin':
                handler = getattr(store, 'admin_' + name, None)
            elif name in NEWS or name in PLAIN or hasattr(store, 'ep_' + name):
                handler = lambda p, files: store.call(name, p, files)
            else:
                handler = None
            if handler:
                try:
                    with store.lock:
                        msg, data = handler(p, files)
                    return self.send_json(200, {'code': 200, 'msg': msg, 'data': data})
                except Bad as e:
                    return self.send_json(200, {'code': e.code, 'msg': e.msg})
                except Exception as e:  # a bug here; say so instead of dropping the connection
                    return self.send_json(500, {'code': 500, 'msg': 'server error: %r' % e})
        if path == '/DJG/mobile/Details.htm':
            with store.lock:
                page, status = store.details(p), 200
            if page is None:
                page, status = '<!DOCTYPE html><html><head><meta charset="utf-8"></head><body>内容不存在</body></html>', 404
            return self.send(status, page.encode('utf-8'), 'text/html;charset=UTF-8')
        full = store.file_path(path[len('/DJG/'):]) if path.startswith('/DJG/') else None
        if full:
            return self.send_file(full)
        self.send(404, b'not found', 'text/plain;charset=UTF-8')

    def send_file(self, full):
        size = os.path.getsize(full)
        ext = os.path.splitext(full)[1].lower()
        ctype = MIME.get(ext) or mimetypes.guess_type(full)[0] or 'application/octet-stream'
        start, end, status, headers = 0, size - 1, 200, [('Accept-Ranges', 'bytes')]
        rng = self.headers.get('Range')
        if rng:
            m = re.fullmatch(r'bytes=(\d*)-(\d*)', rng.strip())
            if m and m.group(1):
                start, end = int(m.group(1)), min(int(m.group(2)) if m.group(2) else size - 1, size - 1)
            elif m and m.group(2):
                start = max(0, size - int(m.group(2)))
            if not m or not (m.group(1) or m.group(2)) or start > end:
                return self.send(416, b'', 'text/plain', [('Content-Range', 'bytes */%d' % size)])
            status = 206
            headers.append(('Content-Range', 'bytes %d-%d/%d' % (start, end, size)))
        with open(full, 'rb') as f:
            f.seek(start)
            data = f.read(max(0, end - start + 1))
        self.send(status, data, ctype, headers)


def main():
    if len(sys.argv) != 3:
        sys.exit('usage: python3 server.py PORT SEED_JSON')
    Handler.store = store = Store(sys.argv[2])
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    server.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    print('stub server listening on http://127.0.0.1:%d/DJG/' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(store.upload_dir, ignore_errors=True)


if __name__ == '__main__':
    main()
