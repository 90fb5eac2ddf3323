/*
 * Radio tab: lists radio station names with their ids, typed 'R'.
 */
package meltetor.iptv.in.meltetor.fragment;

public class RadioFragment extends ListaConteudoFragment {

    @Override
    protected String ConsultaTitulos() {
        return "SELECT nome, id_xtream, 'R' FROM radio";
    }
}
