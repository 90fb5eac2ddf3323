#!/usr/bin/env python3
"""Stand-in for the IPTV provider's server, which can't be had here.

A small working replacement for the endpoints that the app calls: login, account
expiry, app version, parental control, the catalogue lists, VOD requests and the
update file. Answers are computed from a JSON data file (default: dados.json beside
this file); changes (parental-control password, VOD requests) live in memory only.
Python 3 standard library only. Listens on localhost:8088, the address in the
app's strings.xml.

    python3 stubs/servidor.py [data-file.json]
"""
import datetime
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

PASTA = os.path.dirname(os.path.abspath(__file__))
ENDERECO = ("localhost", 8088)


def carregar(caminho):
    with open(caminho, encoding="utf-8") as arquivo:
        return json.load(arquivo)


def conta(dados, usuario, senha=None):
    for c in dados["contas"]:
        if c["usuario"] == usuario and (senha is None or c["senha"] == senha):
            return c
    return None


def dias_restantes(validade):
    """0 once expired, 1 when it expires today, n+1 when it expires in n days."""
    dias = (datetime.date.fromisoformat(validade) - datetime.date.today()).days
    return 0 if dias < 0 else dias + 1


def sem_dono(item, *chaves):
    return {k: v for k, v in item.items() if k not in chaves}


def do_pacote(dados, lista, pacote):
    return [sem_dono(i, "pacotes") for i in dados[lista] if pacote in i["pacotes"]]


def do_usuario(dados, lista, usuario):
    return [sem_dono(i, "usuario") for i in dados[lista] if i["usuario"] == usuario]


def login(dados, p):
    if int(p.get("versao_app", "0") or 0) < dados["versao_minima"]:
        return {"STATUS": "VERSAO"}
    c = conta(dados, p.get("usuario"), p.get("senha"))
    if c is None:
        return {"STATUS": "SUCESSO", "SENHA": "", "USUARIO": "", "VALIDADE": "", "PACOTE": "", "NOMEPACOTE": ""}
    validade = "N" if dias_restantes(c["validade"]) == 0 else c["validade"]
    return {"STATUS": "SUCESSO", "SENHA": c["senha"], "USUARIO": c["usuario"], "VALIDADE": validade,
            "PACOTE": c["pacote"], "NOMEPACOTE": c["nomepacote"]}


def checar_data(dados, p):
    c = conta(dados, p.get("usuario"), p.get("senha"))
    if c is None:
        return {"STATUS": "INEXISTENTE"}
    return {"STATUS": "SUCESSO", "DATA": c["validade"], "FALTA_DIAS": str(dias_restantes(c["validade"]))}


def controle_pais(dados, p):
    c = conta(dados, p.get("UsuarioOnline"))
    return c["controle_pais"] if c else {"status": "0", "senha": ""}


def atualizar_senha_controle(dados, p):
    c = conta(dados, p.get("UsuarioOnline"))
    if c is None:
        return None
    c["controle_pais"]["senha"] = p.get("Senha", "")
    return {"STATUS": "SUCESSO"}


def solicitar_vod(dados, p):
    pedido = {"usuario": p.get("UsuarioOnline", ""), "titulo": p.get("Titulo", "")}
    dados.setdefault("pedidos", []).append(pedido)
    print("Pedido de VOD de %s: %s" % (pedido["usuario"], pedido["titulo"]), flush=True)
    return {"STATUS": "SUCESSO"}


ROTAS = {
    "/login.php": login,
    "/ChecarData.php": checar_data,
    "/versao.php": lambda d, p: {"versao": str(d["versao_app"])},
    "/ExibirControlePais.php": controle_pais,
    "/AtualizarSenhaControle.php": atualizar_senha_controle,
    "/SolicitarVOD.php": solicitar_vod,
    "/AppFilmes.php": lambda d, p: {"Resultado": do_pacote(d, "filmes", p.get("pacote"))},
    "/AppSeries.php": lambda d, p: {"Resultado": do_pacote(d, "series", p.get("pacote"))},
    "/AppCanal.php": lambda d, p: {"Resultado": do_pacote(d, "canais", p.get("pacote"))},
    "/ExibirRadio.php": lambda d, p: {"Resultado": do_pacote(d, "radios", p.get("pacote"))},
    "/ExibirFavoritos.php": lambda d, p: {"Resultado": do_usuario(d, "favoritos", p.get("usuario"))},
    "/ExibirAssistidos.php": lambda d, p: {"Resultado": do_usuario(d, "assistidos", p.get("usuario"))},
    "/ExibirTempoAssistido.php": lambda d, p: {"Resultado": do_usuario(d, "tempo_assistido", p.get("usuario"))},
    "/ExibirInfoSeries.php": lambda d, p: {"Resultado": d["info_series"]},
    "/ExibirNovidadeSerie.php": lambda d, p: {"Resultado": d["novidade_serie"]},
    "/ExibirNovidadeFilme.php": lambda d, p: {"Resultado": d["novidade_filme"]},
    "/ExibirEPG.php": lambda d, p: {"Resultado": d["epg"]},
}


class Servidor(BaseHTTPRequestHandler):
    dados = None

    def responder(self, corpo, tipo):
        self.send_response(200)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(corpo)))
        self.end_headers()
        self.wfile.write(corpo)

    def do_POST(self):
        tamanho = int(self.headers.get("Content-Length") or 0)
        corpo = self.rfile.read(tamanho).decode("utf-8")
        params = {k: v[0] for k, v in parse_qs(corpo, keep_blank_values=True).items()}
        rota = ROTAS.get(self.path)
        resposta = rota(self.dados, params) if rota else None
        if resposta is None:
            self.send_error(404)
            return
        self.responder((json.dumps(resposta, ensure_ascii=False) + "\n").encode("utf-8"), "application/json")

    def do_GET(self):
        if self.path != "/" + self.dados["apk"]:
            self.send_error(404)
            return
        with open(os.path.join(PASTA, self.dados["apk"]), "rb") as arquivo:
            self.responder(arquivo.read(), "application/vnd.android.package-archive")


def main():
    Servidor.dados = carregar(sys.argv[1] if len(sys.argv) > 1 else os.path.join(PASTA, "dados.json"))
    servidor = ThreadingHTTPServer(ENDERECO, Servidor)
    print("Servidor stand-in em http://%s:%d" % ENDERECO, flush=True)
    try:
        servidor.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
