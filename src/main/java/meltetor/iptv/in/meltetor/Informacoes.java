/*
 * Account-information screen: loads usuario, nomepacote and data_premium from the account row with
 * id 1 and fills them, followed by the versionCode string, into the InformacoesConta format string
 * in that order.
 */
package meltetor.iptv.in.meltetor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

public class Informacoes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.informacoes);

        //SELECT CONTA LOGADA
        SQLiteDatabase conexao = new DadosOpenHelper(this).getReadableDatabase();
        Cursor cursor = conexao.rawQuery("SELECT usuario, nomepacote, data_premium FROM dados WHERE id = 1", null);
        // Needs the id 1 row to exist, and the cursor stays open until all three columns have been
        // read into the text.
        cursor.moveToFirst();
        TextView informacoesConta = findViewById(R.id.IDInformacoesConta);
        informacoesConta.setText(getString(R.string.InformacoesConta,
                cursor.getString(cursor.getColumnIndexOrThrow("usuario")),
                cursor.getString(cursor.getColumnIndexOrThrow("nomepacote")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_premium")),
                getString(R.string.versionCode)));
        cursor.close();
        conexao.close();
    }
}
