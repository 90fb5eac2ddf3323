package meltetor.iptv.in.meltetor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

import org.robolectric.RuntimeEnvironment;

// The app's database, as the tests set it up and read it
class BancoTeste {

    static SQLiteDatabase abrir() {
        return new DadosOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void executar(String... sql) {
        SQLiteDatabase banco = abrir();
        for (String comando : sql) banco.execSQL(comando);
        banco.close();
    }

    // The first column of the first row, or null
    static String consultar(String sql) {
        SQLiteDatabase banco = abrir();
        Cursor c = banco.rawQuery(sql, null);
        String valor = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        banco.close();
        return valor;
    }
}
