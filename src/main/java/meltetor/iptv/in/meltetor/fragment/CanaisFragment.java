/*
 * Channels tab: lists canal names with their ids, typed 'C'.
 */
package meltetor.iptv.in.meltetor.fragment;

public class CanaisFragment extends ListaConteudoFragment {

    @Override
    protected String ConsultaTitulos() {
        return "SELECT nome, id_xtream, 'C' FROM canal";
    }
}
