/*
 * Records one contact on a sales-funnel entry: it loads the entry named by the codFunilVendas
 * extra, shows its product, client, stage and plan, and lets the user pick situation, closing,
 * loss reason, stage, scenario, contact dates and an optional photo. onCreate binds the views
 * first, then wires the listeners, then loads the data, since the later steps use the bound fields
 * and atualizaLayout reads the filled closing spinner. A photo from the camera or gallery is first
 * written to one fixed temporary file in the attachments folder. Confirming copies that file to a
 * uniquely named file, saves a new FunilVendasReg, copies its values back onto the FunilVendas
 * record and returns the register code to the caller. The temporary file is removed when the
 * screen is left.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBFunilVendas;
import br.com.dravotec.mobile3.bd.DBFunilVendasEtapa;
import br.com.dravotec.mobile3.bd.DBFunilVendasMtPerda;
import br.com.dravotec.mobile3.bd.DBFunilVendasReg;
import br.com.dravotec.mobile3.beans.AutoCompleteItem;
import br.com.dravotec.mobile3.beans.FunilVendas;
import br.com.dravotec.mobile3.beans.FunilVendasEtapa;
import br.com.dravotec.mobile3.beans.FunilVendasMtPerda;
import br.com.dravotec.mobile3.beans.FunilVendasReg;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterFunilVendasEtapa;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterModel;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterString;
import br.com.dravotec.mobile3.paginas.components.AlertaData;
import br.com.dravotec.mobile3.tarefas.TaskTratarImagem;
import br.com.dravotec.mobile3.validacoes.FileUtil;
import br.com.dravotec.mobile3.validacoes.f;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

public class PaginaFunilVendasRegistro extends AppCompatActivity
{
    /**
     * Request codes passed when the camera and the gallery are opened; onActivityResult tells the
     * two results apart by them.
     */
    private static final int REQUEST_CODE_ABRIR_CAMERA = 10;
    private static final int REQUEST_CODE_ABRIR_GALERIA = 11;
    /**
     * One fixed path is shared by camera capture, gallery import, image processing, preview and
     * deletion, so only one pending photo exists at a time and a new one overwrites the last. It
     * is built when the activity object is created, before onCreate.
     */
    private String pathFotoTemporaria = Global.getGlobal().getPastaAnexos() + "/" + "fototemporariaregistrofunil.png";
    private String codFunilVendas;
    private TextView tvProduto;
    private TextView tvCliente;
    private TextView tvSituacao;
    private TextView tvEtapa;
    private TextView tvPlanoAcao;
    private TextView tvDataContato;
    private TextView tvProximoContato;
    private EditText etPlano;
    private EditText etDescricaoPerda;
    private Button btConfirmar;
    private Button btCancelar;
    private ImageView ivClasse;
    private Spinner spSituacao;
    private Spinner spFechamento;
    private Spinner spMotivoPerda;
    private Spinner spEtapa;
    private Spinner spCenario;
    private LinearLayout llButtons;
    private ExpandableLayout elFechamento;
    private ExpandableLayout elFechamento2;
    /**
     * Record loaded by carregarDados and replaced on each of its runs; atualizaLayout and
     * validaDados read its SITUACAO.
     */
    private FunilVendas funilVendas;
    private ImageView ivCamera;
    private ImageView ivFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_funil_vendas_registro);
        getSupportActionBar().hide();

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        // Allows every operation on the main thread, where this screen's database reads and writes
        // and its file copies run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The intent extra is the first source; after recreation, the saved-state value replaces
        // it when present.
        codFunilVendas = getIntent().getStringExtra("codFunilVendas");
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("codFunilVendas")) {
                codFunilVendas = savedInstanceState.getString("codFunilVendas");
            }
        }
        instanciarObjetos();
        eventoBotoes();
        carregarDados();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The key is written only for a non-empty code, which is why onCreate checks containsKey
        // before reading it.
        if (!f.isNullOrEmpty(codFunilVendas)) {
            savedInstanceState.putString("codFunilVendas", codFunilVendas);
        }
    }

    public void instanciarObjetos() {
        llButtons = findViewById(R.id.ll_funil_vendas_registro_buttons_principal);
        elFechamento = findViewById(R.id.el_funil_vendas_registro_fechamento_funil);
        elFechamento2 = findViewById(R.id.el_funil_vendas_registro_fechamento_funil2);
        tvProduto = findViewById(R.id.tv_funil_vendas_registro_produto);
        tvCliente = findViewById(R.id.tv_funil_vendas_registro_cliente);
        tvSituacao = findViewById(R.id.tv_funil_vendas_registro_situacao);
        tvEtapa = findViewById(R.id.tv_funil_vendas_registro_etapa);
        tvPlanoAcao = findViewById(R.id.tv_funil_vendas_registro_plano_acao);
        tvDataContato = findViewById(R.id.tv_funil_vendas_registro_data_contato);
        tvProximoContato = findViewById(R.id.tv_funil_vendas_registro_proximo_contato);
        etPlano = findViewById(R.id.et_funil_vendas_registro_plano_acao);
        etDescricaoPerda = findViewById(R.id.et_funil_vendas_registro_descricao_perda);

        btConfirmar = findViewById(R.id.btn_funil_vendas_registro_confirmar);
        btCancelar = findViewById(R.id.btn_funil_vendas_registro_cancelar);

        spSituacao = findViewById(R.id.sp_funil_vendas_registro_situacao_funil);
        spFechamento = findViewById(R.id.sp_funil_vendas_registro_fechamento_funil);
        spMotivoPerda = findViewById(R.id.sp_funil_vendas_registro_id_motivo_perda);
        spEtapa = findViewById(R.id.sp_funil_vendas_registro_tipo_etapa);
        spCenario = findViewById(R.id.sp_funil_vendas_registro_tipo_cenario);

        ivCamera = findViewById(R.id.iv_funil_vendas_registro_abrir_camera);
        ivFoto = findViewById(R.id.iv_funil_vendas_registro_foto);
        ivClasse = findViewById(R.id.im_funil_vendas_registro_classe);
    }

/**
 * Reloads the record from the database and rebuilds the screen from it: texts, class icon, photo
 * preview, the five spinners and the layout. It runs in onCreate and again after a photo is
 * imported or processed. Each run gives the spinners new adapters and selects the stored values
 * again, so spinner choices the user made are replaced.
 */
public void carregarDados() {
    funilVendas = DBFunilVendas.getByCod(codFunilVendas);

    tvProduto.setText(funilVendas.getPRODUTO_DESC());
    tvCliente.setText(funilVendas.getFANT_CLI());
    tvEtapa.setText(funilVendas.getEtapaDesc());
    tvPlanoAcao.setText(funilVendas.getPLANO_ACAO());
    tvSituacao.setText(funilVendas.getSituacaoDesc());

    // Classes "A" and "B" each get their own circle drawable; any other value falls to the third.
    if (funilVendas.getPRODUTO_CLASSE().equals("A")) {
        ivClasse.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_circulo_verde22dp_4p));
    } else if (funilVendas.getPRODUTO_CLASSE().equals("B")) {
        ivClasse.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_circulo_amarelo22dp_4p));
    } else {
        ivClasse.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_circulo_vermelho22dp_4p));
    }

    // The preview shows the temporary photo only while that file exists, so the picture reappears
    // after a rotation or an import.
    File fotoTemporaria = new File(pathFotoTemporaria);
    if (fotoTemporaria.exists()) {
        f.setBitmapAndTagInImagemView(this, ivFoto, fotoTemporaria.getPath());
    }

    // The closing spinner must be filled before atualizaLayout runs, because that method reads its
    // selected item.
    configurarComboSituacao(funilVendas);
    configurarComboFechamento(funilVendas);
    configurarComboMotivoPerda(funilVendas);
    configurarComboEtapa(funilVendas);
    configurarComboCenario(funilVendas);
    atualizaLayout();
}

/**
 * The layout follows the SITUACAO of the loaded record, and the loss-reason section follows the
 * closing spinner. Changing a spinner runs this method.
 */
private void atualizaLayout() {

    if (funilVendas == null) {
        return;
    }

    // Example: SITUACAO "3" with stored PERDA "S" hides the buttons and opens both sections; any
    // other SITUACAO shows the buttons and closes both, whatever the closing spinner holds.
    if (!funilVendas.getSITUACAO().equals("3")) {
        llButtons.setVisibility(View.VISIBLE);
        elFechamento2.collapse();
        elFechamento.collapse();
    } else {
        llButtons.setVisibility(View.GONE);
        elFechamento.expand();

        // The closing spinner starts at the stored PERDA, and only "S" (PERDA) opens the
        // loss-reason section.
        if (((AutoCompleteItem) spFechamento.getSelectedItem()).getKey().equals("S")) {
            elFechamento2.expand();
        } else {
            elFechamento2.collapse();
        }
    }
}

    public void eventoBotoes() {
        // Nothing is built or saved unless validaDados passes; a failed check leaves the screen
        // open with no message.
        btConfirmar.setOnClickListener(view -> {
            if (validaDados()) {
                FunilVendasReg registro = new FunilVendasReg();

                registro.setCOD_FUNIL_VENDAS(codFunilVendas);
                registro.setCODIGO(f.gerarCodigoUnico());
                // Scenario is stored as the spinner position in text form, e.g. "PROVÁVEL" at
                // position 2 becomes "2".
                registro.setCENARIO(""+spCenario.getSelectedItemPosition());
                // The stage ID comes from the adapter item at the selected position.
                registro.setID_FUNIL_VENDAS_ETAPA(((ItemListAdapterFunilVendasEtapa)spEtapa.getAdapter()).getItem(spEtapa.getSelectedItemPosition()).getID_FUNIL_VENDAS_ETAPA());

                registro.setPLANO_ACAO(etPlano.getText().toString());

                registro.setSINCRONIZADO("N");
                registro.setDATA_CONTATO(new LocalDate(f.converterStringEmDateSemHora(tvDataContato.getText().toString())));

                // Each spinner value is copied only when a position is selected; at position -1
                // that field of the register is not set here.
                if (spSituacao.getSelectedItemPosition() != -1) {
                    registro.setSITUACAO_FUNIL(((AutoCompleteItem)((ItemListAdapterModel)spSituacao.getAdapter()).getItem(spSituacao.getSelectedItemPosition())).getKey());
                }

                if (spFechamento.getSelectedItemPosition() != -1) {
                    registro.setFECHAMENTO_FUNIL(((AutoCompleteItem)((ItemListAdapterModel)spFechamento.getAdapter()).getItem(spFechamento.getSelectedItemPosition())).getKey());
                }

                if (spMotivoPerda.getSelectedItemPosition() != -1) {
                    registro.setID_MOTIVO_PERDA_FUNIL(((FunilVendasMtPerda)((ItemListAdapterModel)spMotivoPerda.getAdapter()).getItem(spMotivoPerda.getSelectedItemPosition())).getID_FUNIL_VENDAS_MT_PERDA());
                }

                registro.setDESCRICAO_PERDA_FUNIL(etDescricaoPerda.getText().toString());

                registro.setDATA_CONTATO(new LocalDate(f.converterStringEmDateSemHora(tvDataContato.getText().toString())));

                // The next-contact label starts as "Indeterminado", which has no "/", so
                // PROXIMO_CONTATO is not set here unless a date was chosen through AlertaData.
                if (tvProximoContato.getText().toString().contains("/")) {
                    registro.setPROXIMO_CONTATO(new LocalDate(f.converterStringEmDateSemHora(tvProximoContato.getText().toString())));
                }

                // The temporary photo is copied into the attachments folder under a new name
                // ending in .jpg, and that name goes into FOTO. A failed copy or an exception
                // shows an alert and returns before either database write, so nothing is saved and
                // the screen stays open.
                File fotoTemporaria = new File(pathFotoTemporaria);
                if (fotoTemporaria.exists()) {
                    try {
                        registro.setFOTO(f.codigoUnicoMD5()+".jpg");
                        File destino = new File(Global.getGlobal().getPastaAnexos(), registro.getFOTO() );
                        if (!FileUtil.copiarArquivo(fotoTemporaria, destino)) {
                            f.exibeAlertaObrigatorio(this, "Falha ao salvar foto.");
                            return;
                        }
                    } catch (Exception e) {
                        f.exibeAlertaObrigatorio(this,"Falha ao salvar foto.");
                        return;
                    }
                }

                // The register is written first. The funnel record is then read again from the
                // database, not reused from funilVendas, and updated with the register's values.
                DBFunilVendasReg.gravar(registro);

                FunilVendas v = DBFunilVendas.getByCod(registro.getCOD_FUNIL_VENDAS());
                v.setID_FUNIL_VENDAS_ETAPA(registro.getID_FUNIL_VENDAS_ETAPA());
                // MOTIVO_PERDA receives the free-text loss description, while the chosen
                // loss-reason ID goes only into the register; PERDA receives the closing key "-",
                // "S" or "N".
                v.setMOTIVO_PERDA(registro.getDESCRICAO_PERDA_FUNIL());
                v.setULTIMO_CONTATO(registro.getDATA_CONTATO());
                v.setPROXIMO_CONTATO(registro.getPROXIMO_CONTATO());
                // Scenario is read from the spinner again, which gives the same position text as
                // the register's CENARIO.
                v.setCENARIO(""+spCenario.getSelectedItemPosition());
                v.setSITUACAO(registro.getSITUACAO_FUNIL());
                v.setPLANO_ACAO(registro.getPLANO_ACAO());
                v.setPERDA(registro.getFECHAMENTO_FUNIL());

                DBFunilVendas.gravar(v);

                f.exibeAlerta(this, "Registro cadastrado com sucesso!");
                // The caller gets the new register's CODIGO under "result" with RESULT_OK; finish
                // then leads to onDestroy, which removes the temporary photo.
                Intent intent = new Intent();
                intent.putExtra("result", registro.getCODIGO());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        btCancelar.setOnClickListener(view -> {
            finish();
        });

        // The contact date defaults to today and can be changed by tapping the label.
        tvDataContato.setText(f.converterDateEmStringSemHora(new Date()));
        tvDataContato.setClickable(true);
        tvDataContato.setOnClickListener(view -> {
            f.dataPicker(this, tvDataContato);
        });

        // This placeholder is what the "/" check in the confirm handler tells apart from a chosen
        // date.
        tvProximoContato.setText("Indeterminado");
        tvProximoContato.setClickable(true);
        tvProximoContato.setOnClickListener(view -> {
            new AlertaData(this, "Próximo contato:")
                .setTextView(tvProximoContato).show();
        });

        // The confirmation offers two actions: the first callback opens the camera and the second
        // the gallery, matching the two button labels.
        ivCamera.setOnClickListener(view -> {
            f.exibeAlertaConfirmacao(this, "Deseja tirar a foto ou abrir da galeria?", () -> {
                capturarFoto();
            }, () -> {
                galeriaFoto();
            }, "Tirar foto", "Galeria"
            );
        });

    }

    /**
     * Returns true only when the loaded record's SITUACAO equals one of the three constants
     * offered in the situation spinner; a null record or a null SITUACAO gives false. It checks
     * the stored record, not the spinner choice.
     */
    public boolean validaDados() {
        if (funilVendas != null && funilVendas.getSITUACAO() != null) {
            if (f.in(funilVendas.getSITUACAO(), FunilVendas.SIT_AGENDADO, FunilVendas.SIT_REAGENDADO, FunilVendas.SIT_APRESENTADO)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offers three situations keyed by the FunilVendas constants and selects the one equal to the
     * record's SITUACAO; when none matches, the spinner keeps its default position. Any change of
     * selection reruns atualizaLayout.
     */
    private void configurarComboSituacao(FunilVendas vendas) {
        ArrayList<AutoCompleteItem> itens = new ArrayList<>();
        itens.add(new AutoCompleteItem(FunilVendas.SIT_AGENDADO, FunilVendas.getSituacao(FunilVendas.SIT_AGENDADO)));
        itens.add(new AutoCompleteItem(FunilVendas.SIT_REAGENDADO, FunilVendas.getSituacao(FunilVendas.SIT_REAGENDADO)));
        itens.add(new AutoCompleteItem(FunilVendas.SIT_APRESENTADO, FunilVendas.getSituacao(FunilVendas.SIT_APRESENTADO)));

        this.spSituacao.setAdapter(new ItemListAdapterModel(this, itens));

        for (int i = 0; i < itens.size(); i++) {
            if (itens.get(i).getKey().equals(vendas.getSITUACAO())) {
                this.spSituacao.setSelection(i);
                break;
            }
        }

        this.spSituacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                atualizaLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * The keys "-", "S" and "N" are what FECHAMENTO_FUNIL and PERDA store, and "S" is the one that
     * opens the loss-reason section. A null PERDA skips the search and leaves the first item, "-",
     * selected.
     */
    private void configurarComboFechamento(FunilVendas vendas) {
        ArrayList<AutoCompleteItem> itens = new ArrayList<>();
        itens.add(new AutoCompleteItem("-", "-"));
        itens.add(new AutoCompleteItem("S", "PERDA"));
        itens.add(new AutoCompleteItem("N", "GANHO"));

        this.spFechamento.setAdapter(new ItemListAdapterModel(this, itens));

        if (vendas.getPERDA() != null) {
            for (int i = 0; i < itens.size(); i++) {
                if (itens.get(i).getKey().equals(vendas.getPERDA())) {
                    this.spFechamento.setSelection(i);
                    break;
                }
            }
        }

        this.spFechamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                atualizaLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Loss reasons come from the database and are matched by comparing each item's key with the
     * record's loss-reason ID turned into text, e.g. ID 4 matches key "4".
     */
    private void configurarComboMotivoPerda(FunilVendas vendas) {
        ArrayList<FunilVendasMtPerda> motivoPerdas = DBFunilVendasMtPerda.list(0);
        this.spMotivoPerda.setAdapter(new ItemListAdapterModel(this, motivoPerdas));

        for (int i = 0; i < motivoPerdas.size(); i++) {
            if (motivoPerdas.get(i).getKey().equals(""+vendas.getID_FUNIL_VENDAS_MT_PERDA())) {
                this.spMotivoPerda.setSelection(i);
                break;
            }
        }

        this.spMotivoPerda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                atualizaLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

    }

    /**
     * Stages are matched by ID. This spinner gets no listener, so changing the stage does not
     * rerun atualizaLayout.
     */
    private void configurarComboEtapa(FunilVendas vendas) {
        ArrayList<FunilVendasEtapa> etapas = DBFunilVendasEtapa.list(0);
        this.spEtapa.setAdapter(new ItemListAdapterFunilVendasEtapa(this, etapas));

       for (int i = 0; i < etapas.size(); i++) {
            if (etapas.get(i).getID_FUNIL_VENDAS_ETAPA() == vendas.getID_FUNIL_VENDAS_ETAPA()) {
                this.spEtapa.setSelection(i);
                break;
            }
        }

    }

    /**
     * The list order fixes what the stored scenario means: position 0 is "IMPROVÁVEL" and position
     * 3 is "MUITO PROVÁVEL".
     */
    private void configurarComboCenario(FunilVendas vendas) {
        ArrayList<String> cenarios = new ArrayList<>();
        cenarios.add("IMPROVÁVEL");
        cenarios.add("POUCO PROVÁVEL");
        cenarios.add("PROVÁVEL");
        cenarios.add("MUITO PROVÁVEL");

        this.spCenario.setAdapter(new ItemListAdapterString(this, cenarios));
        this.spCenario.setSelection(f.parseIntDef(vendas.getCENARIO(),0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled camera or gallery results are ignored, so an earlier temporary photo, if any,
        // stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ABRIR_CAMERA) {
                // capturarFoto passed the temporary path to the camera call, and processing works
                // on that same path.
                tratarImagem();
            }

            if (requestCode == REQUEST_CODE_ABRIR_GALERIA) {
                // The gallery result's URI is turned into a file path and compressed into the
                // temporary file; when that works, the photo is processed. carregarDados also runs
                // here at once, and the processing callback reloads again once it succeeds.
                String caminho = FileUtil.getRealPath(this, data.getData());
                if (tranferirImagem(caminho)) {
                    tratarImagem();
                    carregarDados();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the temporary photo keeps a later opening of this screen from showing a picture
        // that was never saved. A rotation keeps it for the recreated screen.
        if (!isChangingConfigurations()) deletaFotoTemporaria();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. This deletion and the one in onDestroy both
        // check exists, so whichever runs second does nothing.
        super.onBackPressed();
        deletaFotoTemporaria();
    }

    private void capturarFoto() {
        f.abrirCameraAndroid(this, REQUEST_CODE_ABRIR_CAMERA, new File(pathFotoTemporaria));
    }

    private void galeriaFoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecione a imagem.."), REQUEST_CODE_ABRIR_GALERIA);
    }

    /**
     * Compresses the chosen image at quality 75 with the Compressor library into a new file, then
     * copies that file over the temporary photo. Returns true only when the copy succeeds; a
     * failed copy and an exception both show the same alert and return false.
     */
    private boolean tranferirImagem(String caminho) {
        try {
            File destino = new File(pathFotoTemporaria);
            File compress = new Compressor(getApplicationContext())
                    .setQuality(75)
                    .setCompressFormat(f.tipoCompressaoFromPath(pathFotoTemporaria))
                    .compressToFile(new File(caminho));

            if (FileUtil.copiarArquivo(compress, destino)) {
                return true;
            }
        } catch (Exception ex) {
            f.exibeAlerta(this, "Ocorreu um erro inesperado, não foi possível importar a imagem!");
            return false;
        }
        f.exibeAlerta(this, "Ocorreu um erro inesperado, não foi possível importar a imagem!");
        return false;
    }

    /**
     * Source and destination are the same temporary file, so the task rewrites the photo in place.
     * On success the screen reloads to show it; on failure a mandatory alert is shown.
     */
    private void tratarImagem() {
        File originalFile = new File(pathFotoTemporaria);
        File dstFile = new File(pathFotoTemporaria);
        new TaskTratarImagem(this, originalFile, dstFile, sucesso -> {
                if (!sucesso) {
                    f.exibeAlertaObrigatorio(this, "Falha ao tratar foto!");
                } else {
                    f.exibeAlerta(this, "Foto cadastrada com sucesso!");
                    carregarDados();
                }
        });
    }

    /**
     * The exists check means a missing file is simply skipped, so this can run from both
     * onBackPressed and onDestroy.
     */
    private void deletaFotoTemporaria() {
        File arquivo = new File(pathFotoTemporaria);
        if (arquivo.exists()) {
            arquivo.delete();
        }
    }

}
