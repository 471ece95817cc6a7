#!/usr/bin/env python3
"""Stand-in for the HPE Nimble Storage array, a device that can't be had here: ../shared/nimble-api.md over HTTPS
on 127.0.0.1, state in memory. Usage: nimble_array.py PORT SEED; prints the port it listens on first."""
import json, ssl, subprocess, sys, tempfile, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

seed = json.load(open(sys.argv[2]))
users = {u['name']: {'id': uuid.uuid4().hex, **u} for u in seed['users']}
objects = {kind: {o['id']: o for o in seed.get(kind, [])} for kind in ('arrays', 'volumes', 'snapshots')}
tokens = set()


class Refused(Exception):  # an error answer: status, text
    pass


def find(kind, object_id):
    if object_id not in objects[kind]:
        raise Refused(404, f'{kind} {object_id} not found')
    return objects[kind][object_id]


def create(kind, **fields):
    new = {'id': uuid.uuid4().hex, **fields}
    objects[kind][new['id']] = new
    return 201, new


def route(method, path, query, data, token):
    if (method, path) == ('POST', ['tokens']):
        user = users.get(data.get('username'))
        if not user or user['password'] != data.get('password'):
            raise Refused(401, 'wrong user name or password')
        tokens.add(token := uuid.uuid4().hex)
        return 201, {'id': uuid.uuid4().hex, 'session_token': token, 'username': user['name'],
                     'creation_time': int(time.time())}
    if token not in tokens:
        raise Refused(401, 'no valid X-Auth-Token')
    kind, object_id = path[0], '/'.join(path[1:])
    if (method, path) == ('GET', ['versions']):
        return 200, [{'name': 'v1', 'software_version': seed['software_version']}]
    if (method, path) == ('GET', ['users', 'detail']):
        return 200, [{k: u[k] for k in ('id', 'name', 'role')} for u in users.values()
                     if [u['name']] == query.get('name')]
    if kind not in objects:
        raise Refused(404, f'no resource {kind}')
    if method == 'GET' and not object_id and kind == 'snapshots':
        if 'vol_id' not in query:
            raise Refused(400, 'vol_id is required')
        return 200, [s for s in objects[kind].values() if [s['vol_id']] == query['vol_id']]
    if method == 'GET':
        return 200, list(objects[kind].values()) if object_id == 'detail' else find(kind, object_id)
    if (method, kind) == ('POST', 'volumes'):
        snapshot = find('snapshots', data.get('base_snap_id'))
        return create(kind, name=data.get('name'), size=find('volumes', snapshot['vol_id'])['size'], online=True,
                      clone=True, base_snap_id=snapshot['id'])
    if (method, kind) == ('POST', 'snapshots'):
        volume = find('volumes', data.get('vol_id'))
        return create(kind, name=data.get('name'), vol_id=volume['id'], description=data.get('description'),
                      online=True)
    found = find(kind, object_id)
    if method == 'PUT':
        found['online'] = bool(data.get('online', found['online']))
        return 200, found
    if found['online']:
        raise Refused(409, f'{kind} {object_id} is online')
    del objects[kind][object_id]
    return 200, None


class Handler(BaseHTTPRequestHandler):
    def call(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            status, data = route(self.command, url.path.split('/')[2:], parse_qs(url.query),
                                 json.loads(body or '{}').get('data', {}), self.headers.get('X-Auth-Token'))
            answer = {} if data is None else {'data': data}
        except Refused as refused:
            status, text = refused.args
            answer = {'messages': [{'code': f'SM_http_{status}', 'text': text}]}
        out = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST = do_PUT = do_DELETE = call


with tempfile.TemporaryDirectory() as folder:
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '1', '-subj', '/CN=localhost',
                    '-keyout', 'key.pem', '-out', 'cert.pem'], cwd=folder, check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(folder + '/cert.pem', folder + '/key.pem')
server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
server.socket = context.wrap_socket(server.socket, server_side=True)
print(server.server_address[1], flush=True)
server.serve_forever()
