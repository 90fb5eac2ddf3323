/*
 * Chooses and launches an external video player. VerificarPlayer reads the stored player index
 * from the player table and checks whether that app is installed. InstalarApp opens the app's
 * store listing, and RealizarPLayerExterno builds a stream URL from the stored user name and
 * password and hands it to the chosen package. Each database method opens its own connection and
 * closes it before returning. The class extends AppCompatActivity, but every method works through
 * the Context passed in.
 */
package meltetor.iptv.in.meltetor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

public class MeuPlayerPadrao extends AppCompatActivity {
    private SQLiteDatabase conexao_espelhamento;
    private DadosOpenHelper dadosOpenHelper;

    /**
     * Index 0 is an empty entry meaning no external player; the stored player_padrao number
     * indexes this array, so 1 gives the first real package name.
     */
    private String[] PacotesApp() {
        String[] arrayPacotesPlayers = {"", "org.videolan.vlc",
                "com.mxtech.videoplayer.ad",
                "com.bsplayer.bspandroid.free",
                "video.player.videoplayer",
                "com.olimsoft.android.oplayer.pro",
                "com.hustmobile.goodplayer",
                "uplayer.video.player",
                "com.springmob.app.vplayer",
                "com.wondershare.player",
                "co.wuffy.player",
                "com.kmplayer",
                "dn.video.player"};
        return arrayPacotesPlayers;
    }

    /**
     * Returns three strings. [0] is the stored index, or "0" when the player table has no row with
     * id 1. [1] is "1" only when that index is non-zero and its package is installed and enabled,
     * otherwise "0". [2] is the package name, which is empty for index 0. For example, a stored
     * "2" gives {"2", "1" or "0", the third array entry}.
     */
    public String[] VerificarPlayer(Context context) {
        dadosOpenHelper = new DadosOpenHelper(context);
        conexao_espelhamento = dadosOpenHelper.getWritableDatabase();
        String player_padrao = "0";
        String[] StatusPlayer = new String[3];

        StringBuilder qSQL = new StringBuilder();
        qSQL.append("SELECT player_padrao")
                .append(" FROM player").append(" WHERE id = '1'");
        Cursor ConsultarPlayer = conexao_espelhamento.rawQuery(qSQL.toString(),null);
        if (ConsultarPlayer.getCount() > 0) {
            ConsultarPlayer.moveToFirst();
            player_padrao = ConsultarPlayer.getString(ConsultarPlayer.getColumnIndexOrThrow("player_padrao"));
        }
        StatusPlayer[0] = player_padrao;
        String pacoteApp;
        // A stored value that is not a number throws NumberFormatException, and a number past the
        // end of the array throws ArrayIndexOutOfBoundsException.
        pacoteApp = PacotesApp()[Integer.parseInt(player_padrao)];
        if (!player_padrao.equals("0")) {
            if (appInstall(context, pacoteApp) == true) {
                StatusPlayer[1] = "1";
            } else {
                StatusPlayer[1] = "0";
            }
        } else {
            StatusPlayer[1] = "0";
        }
        StatusPlayer[2] = pacoteApp;
        conexao_espelhamento.close();
        ConsultarPlayer.close();
        return StatusPlayer;
    }

    private boolean appInstall(Context ctx, String uri) {
        PackageManager pm = ctx.getPackageManager();
        return isPackageInstalled(uri, pm);
    }

    /**
     * An app that is installed but disabled counts as not installed; NameNotFoundException means
     * the package is absent.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void InstalarApp(String apppackage, Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (intent != null) {
                intent.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                intent.setData(Uri.parse("market://details?id=" + apppackage));
            } else {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + apppackage));
            }
            context.startActivity(intent);

        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + apppackage)));
        }
    }

    /**
     * With no row with id 1 in dados, the URL and message both stay empty, so the intent carries
     * an empty URI.
     */
    public void RealizarPLayerExterno(String packageName, Context ctx, String url_canal, String midia_tipo) {
        dadosOpenHelper = new DadosOpenHelper(ctx);
        conexao_espelhamento = dadosOpenHelper.getWritableDatabase();
        String url_Player = "";
        String Mensagem = "";
        String usuario = "";
        String senha = "";
        StringBuilder qSQL = new StringBuilder();
        qSQL.append("SELECT senha, usuario")
                .append(" FROM dados").append(" WHERE id = 1");

        Cursor DadosUsuario = conexao_espelhamento.rawQuery(qSQL.toString(),null);
        if (DadosUsuario.getCount() > 0) {
            DadosUsuario.moveToFirst();
            usuario = DadosUsuario.getString(DadosUsuario.getColumnIndexOrThrow("usuario"));
            senha = DadosUsuario.getString(DadosUsuario.getColumnIndexOrThrow("senha"));
            // Media type F or S builds a /movie/ URL ending in .mp4; any other type builds a
            // /live/ URL ending in .m3u8. Both carry the user name and password as path segments
            // before the item id.
            if (midia_tipo.equals("F") || midia_tipo.equals("S")) {
                url_Player = ctx.getString(R.string.DominioLista) + "/movie/" + usuario + "/" + senha + "/" + url_canal + ".mp4";
                Mensagem = ctx.getString(R.string.AplicNoStreamVOD);
            } else {
                url_Player = ctx.getString(R.string.DominioLista) + "/live/" + usuario + "/" + senha + "/" + url_canal + ".m3u8";
                Mensagem = ctx.getString(R.string.AplicNoStream);
            }

        }
        conexao_espelhamento.close();
        DadosUsuario.close();

        Intent player_externo = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the launch work when ctx is not an Activity.
        player_externo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        player_externo.setPackage(packageName);
        Uri uri = Uri.parse(url_Player);
        player_externo.setData(uri);

        // If the chosen package has no activity for this URL, an alert shows the message that
        // matches the media type.
        try {
            ctx.startActivity(player_externo);

        } catch (ActivityNotFoundException anfe) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
            dlg.setTitle(ctx.getString(R.string.Atencao));
            dlg.setMessage(Mensagem);
            dlg.setPositiveButton("Ok", null);
            dlg.setCancelable(false);
            dlg.show();
        }

    }
}
