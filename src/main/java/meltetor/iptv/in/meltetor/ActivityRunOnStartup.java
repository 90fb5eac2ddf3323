/*
 * Boot receiver that reads the auto-start flag from row id 1 of the player table and launches
 * MainActivity when that flag is 1 and the broadcast is ACTION_BOOT_COMPLETED. Each onReceive call
 * opens its own database connection and closes it before returning.
 */
package meltetor.iptv.in.meltetor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

public class ActivityRunOnStartup extends BroadcastReceiver {

    private SQLiteDatabase conexao;
    private DadosOpenHelper dadosOpenHelper;

    @Override
    public void onReceive(Context context, Intent intent) {

        criarConexao(context);

        //SELECT ID E QUANTIDADE DE ID's
        Cursor cursor = conexao.rawQuery("SELECT inicializacao FROM player WHERE id = '1'", null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            int iniciarAutomaticamente = cursor.getInt(cursor.getColumnIndexOrThrow("inicializacao"));

            // Only the value 1 starts the app, so 0 or any other number leaves it closed. The flag
            // is checked before the action, and both must hold.
            if(iniciarAutomaticamente==1) {
                if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ) {

                    Intent intentPrincipal = new Intent(context,MainActivity.class);

                    // required when staring from Application
                    intentPrincipal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intentPrincipal);

                }
            }

        }
        // Cursor and connection are closed on every path, including when no row with id 1 exists,
        // because the receiver keeps nothing between broadcasts.
        cursor.close();
        conexao.close();

    }

    //CRIAR BANCO
    private void criarConexao(Context context) {
        try {
            dadosOpenHelper = new DadosOpenHelper(context);
            conexao = dadosOpenHelper.getWritableDatabase();
        } catch(SQLException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setTitle("Erro");
            dlg.setMessage(ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }
    }

}
