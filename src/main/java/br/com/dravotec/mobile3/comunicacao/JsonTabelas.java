/*
 * Downloads the server tables into the local database one table per step, in the order of TABELAS.
 * Each constructor call picks TABELAS[indice] and creates a JsonTabelaAPI with that entry's title,
 * API path, clear action and per-record writer. It also passes a Runnable that builds the next
 * JsonTabelas with indice + 1, so the chain advances through construction rather than through a
 * loop. The context, the sincronizacaoTotal flag and the runnable pass unchanged from step to
 * step, and only a call with indice past the last entry reaches the runnable.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;

import br.com.dravotec.mobile3.bd.DBAnexo;
import br.com.dravotec.mobile3.bd.DBCalcularVerba;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.bd.DBContasReceber;
import br.com.dravotec.mobile3.bd.DBDescontoVolume;
import br.com.dravotec.mobile3.bd.DBDescontoVolumeAgrupInterno2;
import br.com.dravotec.mobile3.bd.DBDescontoVolumeFormPag;
import br.com.dravotec.mobile3.bd.DBDescontoVolumeProd;
import br.com.dravotec.mobile3.bd.DBDescontoVolumeTipoPag;
import br.com.dravotec.mobile3.bd.DBDescontoVolumeVendedor;
import br.com.dravotec.mobile3.bd.DBExpositor;
import br.com.dravotec.mobile3.bd.DBMarca;
import br.com.dravotec.mobile3.bd.DBProduto;
import br.com.dravotec.mobile3.bd.DBPromocao;
import br.com.dravotec.mobile3.bd.DBRota;
import br.com.dravotec.mobile3.bd.DBTipoPagamento;
import br.com.dravotec.mobile3.beans.Anexo;
import br.com.dravotec.mobile3.beans.Arquivo;
import br.com.dravotec.mobile3.beans.CliRota;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.DescontoVolumeAgrupInterno2;
import br.com.dravotec.mobile3.beans.DescontoVolumeFormPag;
import br.com.dravotec.mobile3.beans.DescontoVolumeProd;
import br.com.dravotec.mobile3.beans.DescontoVolumeTipoPag;
import br.com.dravotec.mobile3.beans.DescontoVolumeVendedor;
import br.com.dravotec.mobile3.beans.Expositor;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Marca;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.beans.Promocao;
import br.com.dravotec.mobile3.beans.PromocaoCAB;
import br.com.dravotec.mobile3.beans.Rota;
import br.com.dravotec.mobile3.beans.TipoPagamento;
import br.com.dravotec.mobile3.beans.Verba;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Ultimos passos da sincronizacao (depois do logo da empresa): uma tabela por passo, pela API, na ordem
 * de TABELAS; depois da ultima, runnable.run("OK").
 */
public class JsonTabelas {

	/**
	 * One download step: the title shown to the user, the path segment given to JsonTabelaAPI, an
	 * action that clears the local table (null in nine of the twenty entries), and the writer
	 * called for each JSON record received.
	 */
	private static class Tabela {
		final String titulo, caminho;
		final Runnable limpar;
		final JsonTabelaAPI.Gravar gravar;

		Tabela(String titulo, String caminho, Runnable limpar, JsonTabelaAPI.Gravar gravar) {
			this.titulo = titulo;
			this.caminho = caminho;
			this.limpar = limpar;
			this.gravar = gravar;
		}
	}

	/**
	 * Position in this array is both the download order and the indice value; the chain starts at
	 * 0, so a new table is added by inserting an entry where it must run. Promotion headers
	 * (promocao-cab, whose clear action deletes the promotions) come just before their items
	 * (promocao-itn), which clear nothing of their own. Writers build the bean either through its
	 * constructor from the JsonObject or through JsonTabelaAPI.ler with the bean class; Anexos and
	 * the two file tables first convert with JsonTabelaAPI.paraTJSON.
	 */
	private static final Tabela[] TABELAS = {
			new Tabela("Produtos", "produtos", null, l -> new DBProduto().gravarProdutos(new Produto(l))),
			new Tabela("Marcas", "marca", null, l -> new DBMarca().gravarMarca(new Marca(l))),
			new Tabela("Tipos de Pagamento", "tipo-pagamento", null, l -> new DBTipoPagamento().gravar(new TipoPagamento(l))),
			new Tabela("Clientes", "clientes", null, l -> DBCliente.gravarCliente(new Cliente(l))),
			new Tabela("Rotas", "rota", null, l -> DBRota.gravarRota(new Rota(l))),
			new Tabela("Clientes das Rotas", "cli-rota", null, l -> DBRota.gravarCliRota(new CliRota(l))),
			new Tabela("Contas a Receber", "contas-receber", () -> new DBContasReceber().deletar(),
					l -> new DBContasReceber().gravar(new ContasReceber(l))),
			new Tabela("Promoções", "promocao-cab", () -> new DBPromocao().apagarPromocoes(),
					l -> new DBPromocao().gravarPromocaoCAB(JsonTabelaAPI.ler(l, PromocaoCAB.class))),
			new Tabela("Itens das Promoções", "promocao-itn", null,
					l -> new DBPromocao().gravarPromocaoITN(JsonTabelaAPI.ler(l, Promocao.class))),
			new Tabela("Descontos por Volume", "desconto-volume", DBDescontoVolume::apagarDescontoVolume,
					l -> DBDescontoVolume.gravarDescontoVolume(JsonTabelaAPI.ler(l, DescontoVolume.class))),
			new Tabela("Produtos dos Descontos", "desconto-volume-prod", DBDescontoVolumeProd::apagarDescontoVolumeProd,
					l -> DBDescontoVolumeProd.gravarDescontoVolumeProd(JsonTabelaAPI.ler(l, DescontoVolumeProd.class))),
			new Tabela("Agrupadores dos Descontos", "desconto-volume-agrup-interno2",
					DBDescontoVolumeAgrupInterno2::apagarDescontoVolumeAgrupInterno2,
					l -> DBDescontoVolumeAgrupInterno2.gravarDescontoVolumeAgrupInterno2(JsonTabelaAPI.ler(l, DescontoVolumeAgrupInterno2.class))),
			new Tabela("Formas de Pagamento dos Descontos", "desconto-volume-form-pag",
					DBDescontoVolumeFormPag::apagarDescontoVolumeFormPag,
					l -> DBDescontoVolumeFormPag.gravarDescontoVolumeFormPag(JsonTabelaAPI.ler(l, DescontoVolumeFormPag.class))),
			new Tabela("Tipos de Pagamento dos Descontos", "desconto-volume-tipo-pag",
					DBDescontoVolumeTipoPag::apagarDescontoVolumeTipoPag,
					l -> DBDescontoVolumeTipoPag.gravarDescontoVolumeTipoPag(JsonTabelaAPI.ler(l, DescontoVolumeTipoPag.class))),
			new Tabela("Vendedores dos Descontos", "desconto-volume-vendedor",
					DBDescontoVolumeVendedor::apagarDescontoVolumeVendedor,
					l -> DBDescontoVolumeVendedor.gravarDescontoVolumeVendedor(JsonTabelaAPI.ler(l, DescontoVolumeVendedor.class))),
			new Tabela("Expositores", "expositor", DBExpositor::apagar,
					l -> DBExpositor.gravar(JsonTabelaAPI.ler(l, Expositor.class))),
			new Tabela("Verbas", "verba", DBCalcularVerba::apagarVerbas,
					l -> DBCalcularVerba.gravarVerba(JsonTabelaAPI.ler(l, Verba.class))),
			new Tabela("Anexos", "anexo", DBAnexo::apagarSincronizados,
					l -> DBAnexo.gravar(new Anexo(JsonTabelaAPI.paraTJSON(l)))),
			new Tabela("Arquivos", "arquivo", null, l -> gravarArquivo(l, Global.getGlobal().getPastaAnexos())),
			new Tabela("Imagens", "imagens", null, l -> gravarArquivo(l, Global.getGlobal().getPastaImagens())),
	};

	/** O conteudo vem em base64 e vai para a pasta dada (anexos, ou as imagens dos produtos e expositores) com o nome do arquivo. */
	private static void gravarArquivo(com.google.gson.JsonObject l, java.io.File pasta) throws Exception {
		// Used by the Arquivos and Imagens entries, which differ only in the destination folder
		// taken from Global.
		Arquivo arquivo = new Arquivo(JsonTabelaAPI.paraTJSON(l));
		// A record without content or without a name is skipped with no error, and the step goes
		// on to the next record.
		if (arquivo.getARQUIVO() == null || arquivo.getNOME_ARQ() == null) return;
		// The file is named by NOME_ARQ inside pasta, and FileOutputStream replaces any file of
		// that name. The stream is closed even when decoding or writing throws, and the exception
		// reaches the writer's caller.
		try (OutputStream out = new FileOutputStream(new java.io.File(pasta, arquivo.getNOME_ARQ()))) {
			// The MIME decoder ignores line breaks and other characters outside the base64
			// alphabet, so content split into lines still decodes.
			out.write(Base64.getMimeDecoder().decode(arquivo.getARQUIVO()));
		}
	}

	/**
	 * The chain starts with indice 0; each later step is created only by the Runnable handed to
	 * the previous JsonTabelaAPI.
	 */
	public JsonTabelas(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable, int indice) {
		// With twenty entries, indice 20 ends the chain; a null runnable just ends it quietly.
		if (indice >= TABELAS.length) {
			if (runnable != null) runnable.run("OK");
			return;
		}
		Tabela t = TABELAS[indice];
		// The last argument is the continuation; it captures the same context, flag and runnable,
		// so every step reports to the same caller.
		new JsonTabelaAPI(context, sincronizacaoTotal, runnable, t.titulo, t.caminho, true, t.limpar, t.gravar,
				() -> new JsonTabelas(context, sincronizacaoTotal, runnable, indice + 1));
	}
}
