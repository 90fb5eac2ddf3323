/*
 * Parental-control screen: reads status_controle_pais from the account row with id 1 in the local
 * database. It shows the activated text only when the stored value is exactly "1", and the
 * deactivated text for anything else, including null. The change-password button opens
 * ControleAlterarSenha.
 */
package meltetor.iptv.in.meltetor;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

public class ControlePais extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controle_pais);

        //SELECT STATUS DO CONTROLE DOS PAIS, COMO A SINCRONIZAÇÃO SALVOU
        SQLiteDatabase conexao = new DadosOpenHelper(this).getReadableDatabase();
        Cursor cursor = conexao.rawQuery("SELECT status_controle_pais FROM dados WHERE id = 1", null);
        // Expects the row with id 1 to exist; the moveToFirst result is not checked, so an empty
        // dados table makes getString throw.
        cursor.moveToFirst();
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status_controle_pais"));
        cursor.close();
        conexao.close();

        TextView statusControlePais = findViewById(R.id.IDStatusControlePais);
        statusControlePais.setText("1".equals(status) ? R.string.ControlePaisAtivado : R.string.ControlePaisDesativado);

        Button alterarSenha = findViewById(R.id.IDBotaoAlterarSenha);
        alterarSenha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(ControlePais.this, ControleAlterarSenha.class));
            }
        });
    }
}
