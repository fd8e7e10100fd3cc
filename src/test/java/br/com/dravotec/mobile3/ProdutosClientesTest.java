/*
 * Robolectric tests that drive the product and client pages through the `nav` helper, after a sync
 * has filled the local database. Each test first logs a seller in and receives data. It then taps
 * the page buttons and checks list counts, on-screen text, toasts, dialogs and the intents the
 * page starts. Company flags and configuration live in the `Global` singleton and are changed in
 * the middle of a test, so each change only takes effect on the next page opened. The map test
 * takes the `MapFragment`'s pending ready callback by reflection and runs it against a `GoogleMap`
 * whose delegates are dynamic proxies that record each marker added.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.paginas.PaginaApresentaImagens;
import br.com.dravotec.mobile3.paginas.PaginaMaps;
import br.com.dravotec.mobile3.paginas.PaginaMenu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Every test logs a seller in and syncs before touching a page, so it works on the data the sync
 * writes to the local database.
 */
public class ProdutosClientesTest extends TesteBase {

    /** Logs the seller in, fills the database through Sincronizar › Receber and comes back to the menu. */
    private void receber(String codigo, String senha) {
        entrar(codigo, senha);
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_receber");
        // Backs out at most three times and stops as soon as `PaginaMenu` is current, so the next
        // tap finds the menu buttons; the cap keeps the loop finite if the menu is never reached.
        for (int i = 0; i < 3 && !(nav.atual() instanceof PaginaMenu); i++) nav.voltar();
    }

    private ListView lista(String id) {
        // The cast throws `ClassCastException` if the id names a view that is not a `ListView`,
        // which fails the test at the lookup.
        return (ListView) nav.achar(id);
    }

    private void empresa(String json) {
        // Replaces the whole company from a JSON object, so flags from an earlier call are gone;
        // tests call it before opening the page that reads them.
        Global.getGlobal().setEmpresa(new Empresa(JsonParser.parseString(json).getAsJsonObject()));
    }

    private String dialogo() {
        // Keeps only the text from the dialog marker onward; with no dialog on screen `indexOf`
        // gives -1, `substring` throws, and the test fails.
        return nav.tela().substring(nav.tela().indexOf("-- dialogo"));
    }

    @Test
    public void produtosDoBancoEPesquisaPorTermosEmQualquerOrdem() {
        receber("001", "1234");
        nav.tocar("btn_produtos");
        // The sync leaves six products, all listed while the search box is empty.
        assertEquals(6, lista("lv_produtos_list_lista").getCount());
        // The two terms are typed in the reverse of their order in the description and still match
        // exactly one product.
        nav.digitar("et_produtos_list_pesquisa", "1L UVA");
        ListView lv = lista("lv_produtos_list_lista");
        assertEquals(1, lv.getCount());
        assertEquals("0006", ((Produto) lv.getItemAtPosition(0)).getCOD());
    }

    @Test
    public void filtrosDeFornecedorEGrupoConformeAEmpresaELimiteDeRegistros() {
        receber("001", "1234");
        nav.tocar("btn_produtos");
        // With no company set, both the supplier filter and the group filter are hidden.
        assertEquals(View.GONE, nav.atual().findViewById(R.id.tl_produtos_list_pesquisa_fornecedor).getVisibility());
        assertEquals(View.GONE, nav.atual().findViewById(R.id.rl_produtos_list_pesquisa_grupo_produto).getVisibility());
        nav.voltar();

        // The company value MONGOIOS shows the supplier filter, while the group filter stays
        // hidden, as the next assertion checks.
        empresa("{\"COD_EMP\":1,\"CLIENTE\":\"MONGOIOS\"}");
        nav.tocar("btn_produtos");
        assertEquals(View.GONE, nav.atual().findViewById(R.id.rl_produtos_list_pesquisa_grupo_produto).getVisibility());
        nav.escolher("sp_produtos_list_fornecedor", 1); // TODOS, Bebidas Vale Verde (002), ...
        ListView lv = lista("lv_produtos_list_lista");
        assertEquals(3, lv.getCount());
        // Each of the three rows left after choosing the supplier carries that supplier's code.
        for (int i = 0; i < 3; i++) assertEquals("002", ((Produto) lv.getItemAtPosition(i)).getCOD_FORN());
        nav.voltar();

        empresa("{\"COD_EMP\":1,\"CLIENTE\":\"JOLBRINK\"}");
        // The record limit of 2 caps the filtered list, so a group with more items still shows two
        // rows.
        Global.getGlobal().getConfiguracao().setNR_REGISTROS("2");
        nav.tocar("btn_produtos");
        // With JOLBRINK the filters swap: the supplier row is hidden and the group spinner is used
        // instead.
        assertEquals(View.GONE, nav.atual().findViewById(R.id.tl_produtos_list_pesquisa_fornecedor).getVisibility());
        nav.escolher("sp_produtos_list_grupo_produto", 2); // TODOS, BEBIDAS, LATICINIOS (01)
        lv = lista("lv_produtos_list_lista");
        assertEquals(2, lv.getCount());
        for (int i = 0; i < 2; i++) assertEquals("01", ((Produto) lv.getItemAtPosition(i)).getCOD_GRUP());
    }

    @Test
    public void linhaComImagemAbreAImagemESemArquivoAvisa() {
        receber("001", "1234"); // the stand-in sends the images of 0001 and 0002
        nav.tocar("btn_produtos");
        // Tapping a product whose image was received opens the image page instead of the product.
        nav.tocar("0001 - LEITE INTEGRAL 1L");
        Activity a = nav.atual();
        assertTrue(a instanceof PaginaApresentaImagens);
        // The image page receives the file's absolute path in the `image` extra, built from the
        // images folder and the product code plus `.jpg`.
        assertEquals(Global.getGlobal().getPastaImagens("0001.jpg").getAbsolutePath(), a.getIntent().getStringExtra("image"));
        // A non-null drawable shows that the file at that path was loaded into the view.
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.image)).getDrawable() != null);
        nav.voltar();
        // Product 0003 has no image file, so the tap leaves the list page open and only shows a
        // toast.
        nav.tocar("0003 - IOGURTE MORANGO 170G");
        assertTrue(nav.atual() instanceof br.com.dravotec.mobile3.paginas.PaginaListaProdutos);
        assertEquals("Imagem indisponível!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportarPedeIpFornecedorETabelaECompartilhaOLink() {
        receber("001", "1234");
        nav.tocar("btn_produtos");
        nav.tocar("btn_exportar_produtos"); // the stand-in's IP_SGI, no supplier chosen
        assertEquals("Fornecedor não informado.", ShadowToast.getTextOfLatestToast());
        // With no supplier chosen, the supplier message appears while an IP is set and the IP
        // message appears once it is blank, so the IP is checked first.
        Global.getGlobal().getConfiguracao().setIP_SGI("");
        nav.tocar("btn_exportar_produtos");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Informe o IP/HOST SGI"));
        nav.voltar();

        Global.getGlobal().getConfiguracao().setIP_SGI("sgi.exemplo.example");
        empresa("{\"COD_EMP\":1,\"CLIENTE\":\"MONGOIOS\",\"FANTASIA\":\"DISTRIBUIDORA EXEMPLO\"}");
        nav.tocar("btn_produtos");
        // Spinner position 3 is the supplier that the shared text names further down.
        nav.escolher("sp_produtos_list_fornecedor", 3); // Laticinios Serra Azul (001)
        nav.tocar("btn_exportar_produtos");
        assertTrue(dialogo().contains("Selecione a tabela de preço"));
        // Picking the `CNPJ` price table in the dialog ends the export and starts the share.
        nav.tocar("CNPJ");
        // The recorded external intent wraps the `ACTION_SEND` in `EXTRA_INTENT`, as a chooser
        // intent does, so the test unwraps it first.
        Intent enviar = nav.externos.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        String texto = enviar.getStringExtra(Intent.EXTRA_TEXT);
        // The message opens with the company's trade name between asterisks, then names the chosen
        // supplier.
        assertTrue(texto, texto.startsWith("*DISTRIBUIDORA EXEMPLO*\nSegue a lista de produtos da Laticinios Serra Azul"));
        assertTrue(texto, texto.contains("redirecionar?parametros="));
    }

    @Test
    public void clientesDoVendedorComPesquisa() {
        receber("001", "1234");
        nav.tocar("btn_cliente");
        assertEquals(2, lista("lv_clientes_list_lista").getCount());
        // The terms are again typed in reverse order and narrow the two clients down to one.
        nav.digitar("et_clientes_list_pesquisa", "JOSE SAO");
        assertEquals(1, lista("lv_clientes_list_lista").getCount());
        assertTrue(nav.tela().contains("00102 | MERCEARIA SAO JOSE"));
    }

    /** A stand-in for Play services' side of the map: answers every call and notes the markers. */
    @SuppressWarnings("unchecked")
    private static <T> T falso(Class<T> tipo, List<MarkerOptions> marcadores) {
        // Each call is answered by return type. Boolean, int and float get false or zero, because
        // returning null for a primitive type makes the proxy throw. An interface gets another
        // proxy that shares the same marker list. Anything else gets null.
        return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[]{tipo}, (p, m, args) -> {
            // Only `addMarker` is recorded, with its options argument, so the test can read back
            // the title and position of each marker.
            if (m.getName().equals("addMarker")) marcadores.add((MarkerOptions) args[0]);
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            // The recursion lets the objects the map hands back answer further calls without a
            // real Play services map behind them.
            return r.isInterface() ? falso(r, marcadores) : null;
        });
    }

    /**
     * Returns the value of the first field declared on the object's own class whose type fits
     * `tipo`; superclass fields are not searched, and `NoSuchFieldException` names the type when
     * nothing matches.
     */
    private static Object campoDoTipo(Object dono, Class<?> tipo) throws Exception {
        for (Field f : dono.getClass().getDeclaredFields()) {
            if (tipo.isAssignableFrom(f.getType())) {
                // The fields are private library internals, so access has to be opened before they
                // can be read.
                f.setAccessible(true);
                return f.get(dono);
            }
        }
        throw new NoSuchFieldException(tipo.getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapaDoClientePedeOMapaEMarcaClienteEAparelho() throws Exception {
        receber("001", "1234");
        // a stored latitude other than 0: the page skips the address lookup, whose service (Geocoder) does not answer here
        BancoDeDados.execSQL("UPDATE CLIENTES SET LATITUDE = ? WHERE COD_CLI = ?", 2.8197, "00101");
        nav.tocar("btn_cliente");
        nav.tocar("BOM PRECO");
        nav.tocar("Ver no mapa");
        Activity a = nav.atual();
        assertTrue(a instanceof PaginaMaps);
        // The latitude written to the database reaches the map page as a string extra.
        assertEquals("2.8197", a.getIntent().getStringExtra("latitude"));

        MapFragment fragmento = (MapFragment) a.getFragmentManager().findFragmentById(R.id.mapView);
        // No real map is ever created in the test, so the page's map-ready request stays in the
        // list held by the fragment's lifecycle helper; reading that list gives the callback to
        // run by hand.
        List<OnMapReadyCallback> pedidos = (List<OnMapReadyCallback>) campoDoTipo(
                campoDoTipo(fragmento, com.google.android.gms.dynamic.DeferredLifecycleHelper.class), List.class);
        // The page asks for the map exactly once.
        assertEquals(1, pedidos.size());

        List<MarkerOptions> marcadores = new ArrayList<>();
        // The page's marker and camera calls go through these static factories, so each one gets a
        // proxy delegate before the callback runs; otherwise the factories have no delegate to
        // call.
        CameraUpdateFactory.zza(falso(ICameraUpdateFactoryDelegate.class, marcadores));
        // The delegate type of the descriptor factory is loaded by name, and its setter is reached
        // by reflection.
        Class<?> fabrica = Class.forName("com.google.android.gms.internal.maps.zze");
        BitmapDescriptorFactory.class.getMethod("zza", fabrica).invoke(null, falso(fabrica, marcadores));
        GoogleMap mapa = new GoogleMap(falso(IGoogleMapDelegate.class, marcadores));

        // no location permission: the client's marker, then the page's alert
        pedidos.get(0).onMapReady(mapa);
        nav.estabilizar();
        // Without the location permission, only the client's marker is added.
        assertEquals(1, marcadores.size());
        assertEquals("BOM PRECO", marcadores.get(0).getTitle());
        assertEquals(2.8197, marcadores.get(0).getPosition().latitude, 1e-9);
        // The longitude is the client's synced value; only the latitude was changed above.
        assertEquals(-43.9345, marcadores.get(0).getPosition().longitude, 1e-9);
        // After the marker, the page shows the permission alert, which `estabilizar` let appear.
        assertTrue(dialogo().contains("Localização bloqueada. Favor liberar!"));
        nav.voltar();

        // permission and a last known position: GPSTracker's position gets the second marker
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-19.92);
        aqui.setLongitude(-43.94);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(aqui);
        // Cleared so that index 0 is the client again and index 1 the device when the same
        // callback runs a second time.
        marcadores.clear();
        pedidos.get(0).onMapReady(mapa);
        assertEquals(2, marcadores.size());
        assertEquals("Localização", marcadores.get(1).getTitle());
        assertEquals(-19.92, marcadores.get(1).getPosition().latitude, 1e-9);
        assertEquals(-43.94, marcadores.get(1).getPosition().longitude, 1e-9);
    }

    @Test
    public void sugestaoDoServidorSemComprasESemServidor() {
        receber("001", "1234");
        // A client of seller 001 with no purchase history, used to get the empty case.
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI, FANT_CLI, COD_VEN) VALUES (?,?,?,?)", "00199", "NOVO LTDA", "NOVO", "001");
        nav.tocar("btn_cliente");
        nav.tocar("BOM PRECO");
        nav.tocar("Sugestão de compra");
        assertTrue(dialogo().contains("Sugestão de compra - BOM PRECO"));
        // Four suggested products come back for BOM PRECO, each shown as code, description and
        // quantity lines.
        assertEquals(4, lista("select_dialog_listview").getCount());
        assertTrue(dialogo().contains("COD_PROD: 0001\nDESCRICAO: LEITE INTEGRAL 1L\nQTD: 60.0"));
        nav.voltar();

        nav.tocar("NOVO");
        nav.tocar("Sugestão de compra");
        // With the server reachable, a client that has no history gets this message instead of an
        // empty list.
        assertTrue(dialogo().contains("Nenhuma sugestão de compra não encontrada para este cliente."));
        nav.voltar();

        // Pointing the server at an address where nothing answers turns the same request into a
        // failure dialog with a retry button.
        apontarServidor("127.0.0.1:9");
        nav.tocar("NOVO");
        nav.tocar("Sugestão de compra");
        assertTrue(dialogo().contains("Falha ao sincronizar Agendamentos."));
        assertTrue(dialogo().contains("Tentar Novamente"));
    }

    @Test
    public void distanciaEntreClientesNaoConfiguradaPertoELonge() {
        receber("001", "1234");
        // 0.000445 degrees of latitude are 49.5 m, 0.000455 are 50.6 m
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI, FANT_CLI, COD_VEN, LATITUDE, LONGITUDE) VALUES (?,?,?,?,?,?)",
                "00199", "VIZINHO LTDA", "VIZINHO", "001", -19.9167 + 0.000445, -43.9345);
        nav.tocar("btn_cliente");
        nav.tocar("BOM PRECO");
        nav.tocar("Verificar distância entre clientes");
        // With no minimum distance in the company flags, the check stops at this message.
        assertTrue(dialogo().contains("A distância mínima entre clientes não está configurada."));
        nav.voltar();

        // A minimum of 50 m puts the neighbour, at 49.5 m, inside the limit.
        empresa("{\"COD_EMP\":1,\"DISTANCIA_MINIMA_CLIENTES\":50}");
        nav.tocar("BOM PRECO");
        nav.tocar("Verificar distância entre clientes");
        // The 49.5 m distance is shown as 49, so the fraction is dropped rather than rounded up.
        assertTrue(dialogo(), dialogo().contains("O cliente 00199 - VIZINHO LTDA está a 49 metros de BOM PRECO (mínimo: 50 metros)."));
        nav.voltar();

        // Moving the neighbour to 50.6 m puts it outside the minimum, so no client is reported.
        BancoDeDados.execSQL("UPDATE CLIENTES SET LATITUDE = ? WHERE COD_CLI = ?", -19.9167 + 0.000455, "00199");
        nav.tocar("BOM PRECO");
        nav.tocar("Verificar distância entre clientes");
        assertTrue(dialogo(), dialogo().contains("Nenhum outro cliente está a menos de 50 metros de BOM PRECO."));
    }

    @Test
    public void clienteDaCargaListaOsClientesDaRotaDeHoje() {
        receber("003", "senha3");
        // Route 4 is dated today in the `yyyy-MM-dd` form, so the load opened below finds a route
        // for the current day.
        BancoDeDados.execSQL("UPDATE ROTA SET DATA = ? WHERE ID_ROTA = ?", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), 4);
        // A client of seller 003 who is not on the route, which must stay out of the list.
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI, FANT_CLI, COD_VEN) VALUES (?,?,?,?)", "00199", "FORA DA ROTA", "FORA", "003");
        nav.tocar("btn_montar_carga");
        nav.digitar("et_carga_codigo", "00003");
        nav.tocar("btn_carga_abrir");
        nav.tocar("btn_carga_confirmar");
        nav.tocar("btn_carga_cliente");
        assertEquals("Clientes da rota", ((TextView) nav.achar("tv_clientes_list_titulo")).getText().toString());
        String tela = nav.tela();
        // Only the two route clients are listed, not the inserted one.
        assertEquals(2, lista("lv_clientes_list_lista").getCount());
        assertTrue(tela.contains("00104 | FAMILIA") && tela.contains("00105 | EMPORIO CENTRAL"));
    }
}
