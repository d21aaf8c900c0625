# Stand-in for the ERP back end (an HTTP API over the ERP database) used by the app under Robolectric and by hand.
"""python3 server.py PORT. Standard library only; data.json lives in memory, so orders lower stock until exit."""
import json, math, os, re, secrets, sys, threading
from collections import Counter
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

# Dict order is the order an order takes stock in: ALPT first, then ALPTP.
ALMACENES = {"ALPT": "Almacén Principal Producto Terminado", "ALPTP": "Almacén Producto Terminado Planta"}
LOCK = threading.Lock()  # request threads share stock, sessions and the order counter
SESSIONS = {}  # access_token -> session
DB = None


class ApiError(Exception):
    def __init__(self, status, mensaje):
        super().__init__(mensaje)
        self.status, self.mensaje = status, mensaje


def load():
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
        raw = json.load(f)
    hoy = date.today()
    for fa in raw["facturas"]:  # day offsets keep the due-date classes true whatever day it runs
        fa["fec_emis"] = (hoy + timedelta(days=fa.pop("fec_emis_dias"))).isoformat()
        fa["fec_venc"] = (hoy + timedelta(days=fa.pop("fec_venc_dias"))).isoformat()
    cols = raw["articulos"]["columnas"]  # articles are rows under one header to keep the file small
    by = lambda rows, key: {r[key]: r for r in rows}
    return {"empresa": raw["empresa"], "ultimo_pedido": raw["ultimo_pedido"],
            "usuarios": by(raw["usuarios"], "username"), "vendedores": by(raw["vendedores"], "co_ven"),
            "clientes": by(raw["clientes"], "co_cli"), "facturas": by(raw["facturas"], "fact_num"),
            "articulos": by([dict(zip(cols, r)) for r in raw["articulos"]["filas"]], "co_art")}


def num(x):
    x = round(x, 3)  # cuts float noise from fractional quantities; 5.0 prints as 5
    return int(x) if x == int(x) else x


def stock(art, alma):
    """(stock_act, stock_com, disponible) in one warehouse, None if the article has no record there."""
    st = art["stock"].get(alma)
    return (num(st["stock_act"]), num(st["stock_com"]), num(st["stock_act"] - st["stock_com"])) if st else None


def to_int(value, default, name):
    try:
        return int(value) if value and value.strip() else default
    except ValueError:
        raise ApiError(400, f"El parámetro {name} debe ser un número entero")


def paginate(q, rows, fields):
    buscar = q.get("buscar", "").strip()
    pagina = max(1, to_int(q.get("pagina"), 1, "pagina"))
    limite = min(100, max(1, to_int(q.get("limite"), 20, "limite")))
    if buscar:
        b = buscar.casefold()
        rows = [r for r in rows if any(b in str(r.get(f) or "").casefold() for f in fields)]
    paginas = max(1, math.ceil(len(rows) / limite))
    datos = rows[(pagina - 1) * limite:pagina * limite]
    return 200, {"estado": "OK", "buscar": buscar, "pagina": pagina, "limite": limite,
                 "total_registros": len(rows), "total": len(datos), "total_paginas": paginas,
                 "hay_siguiente": pagina < paginas, "hay_anterior": pagina > 1, "datos": datos}


def cliente_row(c):
    ven = DB["vendedores"].get(c["co_ven"])
    return {**c, "ven_des": ven and ven["ven_des"]}


def articulo_row(a):
    partes = [s for s in (stock(a, alma) for alma in ALMACENES) if s]
    act, com = sum(s[0] for s in partes), sum(s[1] for s in partes)
    return {**{k: v for k, v in a.items() if k != "stock"},
            "stock_act": num(act), "stock_com": num(com), "disponible": num(act - com)}


def factura_row(f, con_renglones=False):
    cli = DB["clientes"].get(f["co_cli"])
    row = {"fact_num": f["fact_num"], "co_cli": f["co_cli"], "cli_des": cli and cli["cli_des"],
           **{k: f[k] for k in ("fec_emis", "fec_venc", "tot_neto", "saldo", "tasa")}}
    if con_renglones:
        row["renglones"] = [{"reng_num": i, "co_art": r["co_art"],
                             "art_des": DB["articulos"].get(r["co_art"], {}).get("art_des"),
                             "total_art": r["total_art"], "co_alma": r["co_alma"], "prec_vta": r["prec_vta"],
                             "reng_neto": round(r["total_art"] * r["prec_vta"], 2)} for i, r in enumerate(f["renglones"], 1)]
    return row


# Endpoints take (query, body, *path values) and return (status, payload).

def login(q, body):
    if not isinstance(body, dict) or not all(isinstance(body.get(k), str) for k in ("username", "password")):
        raise ApiError(400, "Se requieren username y password")
    user = DB["usuarios"].get(body["username"].strip())
    # compare_digest: rejecting a wrong password takes as long as accepting a right one
    if not user or not secrets.compare_digest(user["password"].encode(), body["password"].encode()):
        raise ApiError(401, "Usuario o contraseña inválidos")
    sesion = {"access_token": secrets.token_hex(32), "refresh_token": secrets.token_hex(32),
              "session_id": secrets.token_hex(16)}
    with LOCK:
        SESSIONS[sesion["access_token"]] = {**sesion, "username": user["username"]}
    return 200, {**sesion, "usuario": {k: user[k] for k in ("username", "nombre", "rol", "modulos")}}


def health(q, body):
    return 200, {"estado": "OK", "mensaje": "Servidor en línea"}


def health_sql(q, body):
    try:
        with LOCK:  # reading every table proves the store is loaded and usable
            n = sum(len(DB[t]) for t in ("usuarios", "vendedores", "clientes", "articulos", "facturas"))
    except Exception:
        return 503, {"estado": "ERROR", "mensaje": "Base de datos no disponible"}
    return 200, {"estado": "OK", "mensaje": f"Base de datos disponible ({n} registros)"}


def detalle(tabla, mensaje, fila):
    def handler(q, body, clave):
        rec = DB[tabla].get(clave.strip())
        if not rec:
            raise ApiError(404, mensaje.format(clave))
        return 200, fila(rec)
    return handler


def articulos(q, body):
    with LOCK:  # a consistent stock snapshot while an order may be writing
        rows = [articulo_row(a) for a in DB["articulos"].values()]
    return paginate(q, rows, ("co_art", "art_des"))


def almacen_stock(q, body, co_alma):
    co_alma = co_alma.strip().upper()
    if co_alma not in ALMACENES:
        raise ApiError(404, f"El almacén {co_alma} no existe")
    with LOCK:  # only articles with a record in this warehouse, as in the ERP's stock table
        rows = [{"co_art": a["co_art"], "art_des": a["art_des"], "co_alma": co_alma, "des_alma": ALMACENES[co_alma],
                 "stock_act": s[0], "stock_com": s[1], "disponible": s[2]}
                for a in DB["articulos"].values() if (s := stock(a, co_alma))]
    return paginate(q, rows, ("co_art", "art_des"))


def pedido(q, body):
    """A refused order answers 200 with estado ERROR and its reason, the body the app reads as a refusal."""
    try:
        return registrar(body)
    except ApiError as e:
        return 200, {"estado": "ERROR", "mensaje": e.mensaje}


def registrar(body):
    body = body if isinstance(body, dict) else {}
    co_cli = str(body.get("co_cli") or "").strip()
    cli = DB["clientes"].get(co_cli)
    if not cli or cli["inactivo"]:
        raise ApiError(400, f"El cliente {co_cli} está inactivo" if cli else f"El cliente '{co_cli}' no existe")
    lineas = body.get("renglones")
    if not isinstance(lineas, list) or not lineas:
        raise ApiError(400, "El pedido no tiene renglones")
    pedidas = []
    for i, ln in enumerate(lineas, 1):
        ln = ln if isinstance(ln, dict) else {}
        art = DB["articulos"].get(str(ln.get("co_art") or "").strip())
        if not art:
            raise ApiError(400, f"Renglón {i}: el artículo '{ln.get('co_art')}' no existe")
        cant = ln.get("cantidad")
        if type(cant) not in (int, float) or not 0 < cant < math.inf:  # also rejects true, "5" and NaN
            raise ApiError(400, f"Renglón {i}: la cantidad de {art['co_art']} debe ser un número mayor que 0")
        pedidas.append((art, float(cant)))
    with LOCK:
        # All lines are checked before any stock moves; the same article twice counts together.
        por_art = Counter()
        for art, cant in pedidas:
            por_art[art["co_art"]] += cant
        for co_art, cant in por_art.items():
            disp = articulo_row(DB["articulos"][co_art])["disponible"]
            if cant > disp + 1e-9:
                raise ApiError(400, f"Stock insuficiente para {co_art}: pedido {num(cant)}, disponible {num(disp)}")
        renglones = []
        for art, resto in pedidas:
            for alma in ALMACENES:
                s = stock(art, alma)
                toma = min(resto, s[2]) if s else 0
                if toma <= 1e-9:
                    continue
                art["stock"][alma]["stock_act"] = num(art["stock"][alma]["stock_act"] - toma)
                resto -= toma
                renglones.append({"reng_num": len(renglones) + 1, "co_art": art["co_art"], "co_alma": alma,
                                  "cantidad": num(toma), "prec_vta": art["prec_vta1"],
                                  "neto": round(toma * art["prec_vta1"], 2), "tipo_imp": "1"})
        DB["ultimo_pedido"] += 1
        fact_num = str(DB["ultimo_pedido"])
    return 201, {"estado": "OK", "mensaje": "Pedido registrado", "fact_num": fact_num, "renglones": renglones}


def lista(tabla, fila, campos, filtro=lambda r: True):
    return lambda q, body: paginate(q, [fila(r) for r in DB[tabla].values() if filtro(r)], campos)


FACT = ("fact_num", "co_cli", "cli_des")
ROUTES = [  # (method, path under /api/, handler, public)
    ("POST", "auth/login", login, True),
    ("GET", "configuracion/publica", lambda q, b: (200, {k: DB["empresa"][k] for k in ("empresa", "rif")}), True),
    ("GET", "health", health, True),
    ("GET", "health/sql", health_sql, True),
    ("GET", "clientes", lista("clientes", cliente_row, ("co_cli", "cli_des", "rif")), False),
    ("GET", "clientes/([^/]+)", detalle("clientes", "El cliente {} no existe", cliente_row), False),
    ("GET", "vendedores", lista("vendedores", dict, ("co_ven", "ven_des")), False),
    ("GET", "articulos", articulos, False),
    ("GET", "almacenes/([^/]+)/stock", almacen_stock, False),
    ("GET", "facturas", lista("facturas", factura_row, FACT), False),
    ("GET", "facturas/([^/]+)", detalle("facturas", "La factura {} no existe", lambda f: factura_row(f, True)), False),
    ("GET", "cuentas-por-cobrar", lista("facturas", factura_row, FACT, lambda f: f["saldo"] > 0), False),
    ("POST", "pedidos", pedido, False),
]


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):  # quiet: callers read stdout for the ready line only
        pass

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def route(self, method):
        url = urlsplit(self.path)
        path = url.path.rstrip("/")
        for m, pattern, fn, public in ROUTES:
            match = re.fullmatch("/api/" + pattern, path)
            if m != method or not match:
                continue
            auth = self.headers.get("Authorization", "")
            if not public and (auth[:7].lower() != "bearer " or auth[7:].strip() not in SESSIONS):
                raise ApiError(401, "Token de acceso ausente o inválido")
            if DB is None and fn not in (health, health_sql):
                raise ApiError(503, "Base de datos no disponible")
            q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
            return fn(q, self.read_json() if method == "POST" else None, *(unquote(g) for g in match.groups()))
        raise ApiError(404, f"Ruta no encontrada: {method} {path or '/'}")

    def read_json(self):
        try:
            return json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8"))
        except ValueError:  # also covers bad UTF-8 and a bad Content-Length
            raise ApiError(400, "Cuerpo JSON inválido")

    def answer(self, method):
        try:
            status, payload = self.route(method)
        except ApiError as e:
            status, payload = e.status, {"estado": "ERROR", "mensaje": e.mensaje}
        except Exception as e:  # a bug still answers JSON instead of dropping the connection
            status, payload = 500, {"estado": "ERROR", "mensaje": f"Error interno: {e}"}
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class Server(ThreadingHTTPServer):
    request_queue_size = 128  # the default backlog of 5 resets connections when tests fire requests in parallel
    daemon_threads = True


def main():
    global DB
    if len(sys.argv) != 2 or not sys.argv[1].isdigit():
        sys.exit("uso: python3 server.py PUERTO")
    try:
        DB = load()
    except (OSError, ValueError, KeyError, TypeError) as e:  # keep serving so /api/health/sql can say so
        print(f"data.json no se pudo cargar: {e}", file=sys.stderr, flush=True)
    server = Server(("127.0.0.1", int(sys.argv[1])), Handler)
    print(f"listening on 127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
