/*
 * Creates and opens the app's single SQLite file, dados.db, at schema version 1. onCreate builds
 * all tables in one pass: the account table dados (read elsewhere by id 1), player settings, a
 * sync-progress table, favorites, and the catalogue tables for films, series, channels, radio, EPG
 * and viewing history. The app's versionCode becomes the default of dados.versao_app when the file
 * is first created.
 */
package meltetor.iptv.in.meltetor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import meltetor.iptv.in.meltetor.R;

public class DadosOpenHelper extends SQLiteOpenHelper {

    private static final String NOME_BANCO = "dados.db";
    /**
     * Kept at 1, so onUpgrade never runs; a schema change in onCreate reaches only fresh installs
     * unless this number is raised and onUpgrade migrates the existing data.
     */
    private static final int VERSAO_BANCO = 1;

    private final int versaoApp;

    public DadosOpenHelper(Context context) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);
        // The versionCode string resource must be a plain integer, or Integer.parseInt throws
        // NumberFormatException and the helper cannot be built.
        versaoApp = Integer.parseInt(context.getString(R.string.versionCode));
    }

    /**
     * Runs only when dados.db does not exist yet. versaoApp is concatenated into the DDL, so the
     * versao_app default stays fixed to the build that first created the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //CONTA LOGADA: SEM SINCRONIZAÇÃO AINDA (data_atualizacao 0) E COM SINCRONIZAÇÃO COMPLETA (base_atualizacao 1)
        db.execSQL("CREATE TABLE dados (id INTEGER PRIMARY KEY, usuario TEXT, senha TEXT, data_premium TEXT, pacote TEXT,"
                + " nomepacote TEXT, data_atualizacao INTEGER DEFAULT 0, base_atualizacao INTEGER DEFAULT 1,"
                + " epg_ativo INTEGER DEFAULT 0, versao_app INTEGER DEFAULT " + versaoApp + ", tela INTEGER,"
                + " tela_layout INTEGER, status_controle_pais TEXT, senha_controle_pais TEXT)");
        // dados has no AUTOINCREMENT, unlike these tables, so its id is set by whoever inserts the
        // row; player defaults such as player_padrao 0 apply to any row inserted without them.
        db.execSQL("CREATE TABLE player (id INTEGER PRIMARY KEY AUTOINCREMENT, hw INTEGER DEFAULT 0, hw_stream INTEGER DEFAULT -1,"
                + " passamento INTEGER DEFAULT 0, inicializacao INTEGER DEFAULT 0, android_tv INTEGER DEFAULT 1,"
                + " espelhamento INTEGER DEFAULT 0, player_padrao INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE tabela_verificacao (id INTEGER PRIMARY KEY AUTOINCREMENT, criar_series INTEGER,"
                + " criar_filmes INTEGER, criar_canais INTEGER, criar_radios INTEGER, favoritos INTEGER, novidade_filme INTEGER,"
                + " novidade_serie INTEGER, info_serie INTEGER, epg INTEGER, assistidos_vod INTEGER, tempo_assistido INTEGER,"
                + " controle_pais INTEGER)");
        // favoritos keeps only a type letter and id_xtream; titles are looked up in the matching
        // catalogue table by id_xtream.
        db.execSQL("CREATE TABLE favoritos (id INTEGER PRIMARY KEY AUTOINCREMENT, tipo TEXT, id_xtream TEXT)");
        db.execSQL("CREATE TABLE serie_info (id INTEGER PRIMARY KEY AUTOINCREMENT, serie TEXT, direcao TEXT, titulo_original TEXT,"
                + " Nacionalidade TEXT, Emissora TEXT, Sinopse TEXT, anolancamento TEXT, trailer TEXT)");
        db.execSQL("CREATE TABLE novidade_serie (id INTEGER PRIMARY KEY AUTOINCREMENT, serie TEXT)");
        db.execSQL("CREATE TABLE novidade_filme (id INTEGER PRIMARY KEY AUTOINCREMENT, filme TEXT)");
        db.execSQL("CREATE TABLE filmes (id INTEGER PRIMARY KEY AUTOINCREMENT, NomeFilme TEXT, Genero TEXT, imagem TEXT, print TEXT,"
                + " tempo TEXT, id_xtream TEXT, direcao TEXT, titulo_original TEXT, Nacionalidade TEXT, Sinopse TEXT,"
                + " anolancamento TEXT, trailer TEXT)");
        db.execSQL("CREATE TABLE series (id INTEGER PRIMARY KEY AUTOINCREMENT, NomeSerie TEXT, Genero TEXT, imagem TEXT, print TEXT,"
                + " tempo TEXT, id_xtream TEXT)");
        db.execSQL("CREATE TABLE canal (id INTEGER PRIMARY KEY AUTOINCREMENT, id_xtream TEXT, imagem TEXT, nome TEXT, categoria TEXT,"
                + " epg TEXT)");
        db.execSQL("CREATE TABLE epg_data (id INTEGER PRIMARY KEY AUTOINCREMENT, DataInicial TEXT, DataFinal TEXT, canal TEXT,"
                + " titulo TEXT, descricao TEXT, categoria TEXT, pais TEXT, episodio TEXT)");
        db.execSQL("CREATE TABLE radio (id INTEGER PRIMARY KEY AUTOINCREMENT, id_xtream TEXT, imagem TEXT, nome TEXT, categoria TEXT)");
        db.execSQL("CREATE TABLE assistidos_vod (id INTEGER PRIMARY KEY AUTOINCREMENT, ptree TEXT, id_xtream TEXT, tipo TEXT, date TEXT)");
        db.execSQL("CREATE TABLE tempo_assistido (id INTEGER PRIMARY KEY AUTOINCREMENT, ptree TEXT, id_xtream TEXT, segundos TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //O BANCO TEM UMA SÓ VERSÃO: NADA A MIGRAR
    }
}
