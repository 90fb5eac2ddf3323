/*
 * Free-trial page as a fragment: its whole view is a WebView loading the IntegracaoUrlTeste string
 * resource, and the plain WebViewClient keeps followed links inside this WebView rather than an
 * external browser.
 */
package meltetor.iptv.in.meltetor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Página de criação de teste grátis
public class CriarTeste extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.IntegracaoUrlTeste));
        return webView;
    }
}
