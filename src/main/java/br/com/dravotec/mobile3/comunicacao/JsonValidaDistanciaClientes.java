/*
 * Refreshes nothing; it checks, on a background task, whether a position is nearer than the
 * company's minimum distance to any stored client other than the current one, and reports the
 * outcome through OnResult. The constructor captures the inputs, reads the minimum from the global
 * company settings and starts the task at once, so creating an instance is the whole call.
 * doInBackground leaves the first offending client and its distance in the shared fields cliente
 * and distancia, and onPostExecute reads them to show an optional alert and call onError, or calls
 * onSuccess when none matched.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class JsonValidaDistanciaClientes extends AsyncTask<String, Integer, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean        isCancel = false;
    private Context        context;

    private double   distancia;
    /**
     * Minimum allowed distance, shown to the user in metres; zero or less turns the check off.
     */
    private int      distanciaMinima;
    private String   codCliAtual;
    private double   latitude;
    private double   longitude;
    /**
     * When true, a failed check also shows a mandatory alert before onError runs.
     */
    private boolean  exibeMsg;
    private Cliente  cliente;
    private OnResult onResult;

    /**
     * Both methods receive the position that was checked; onError also gets the distance and the
     * client that broke the rule.
     */
    public interface OnResult {
        void onSuccess(double latitude, double longitude);
        void onError(double latitude, double longitude, double distancia, Cliente cliente);
    }

    public JsonValidaDistanciaClientes(Context context,
                                       String codCliAtual,
                                       double latitude,
                                       double longitude,
                                       boolean exibeMsg,
                                       OnResult onResult){
        this.context        = context;
        this.codCliAtual    = codCliAtual;
        this.latitude       = latitude;
        this.longitude      = longitude;
        this.exibeMsg       = exibeMsg;
        this.onResult       = onResult;
        this.distancia      = 0.0;
        this.distanciaMinima= Global.getGlobal().getEmpresa().distanciaMinimaEntreClientes();

        // Because execute runs inside the constructor, each instance runs exactly once and callers
        // must not execute it again.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Verificando distancia entre clientes");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });

        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // With no positive minimum there is nothing to enforce, so success is returned without
        // reading any client.
        if (this.distanciaMinima <= 0) {
            return true;
        }

        ArrayList<Cliente> clis = DBCliente.getClientes(new String[0], "", false, false);

        mProgressDialog.setMax(clis.size());

        for(Cliente cliente:clis) {
            if (this.isCancel) break;
            // The record whose code equals codCliAtual is skipped so it can never fail the check
            // against itself.
            if(cliente.getCOD_CLI().equals(codCliAtual)){
                continue;
            }else {
                distancia = f.calculaDistancia(latitude, longitude, cliente.getLATITUDE(), cliente.getLONGITUDE());
                this.cliente = cliente;
                // The scan stops at the first match: with a minimum of 100 and a client at 80,
                // false is returned while distancia holds 80 and cliente holds that client.
                if (distancia < distanciaMinima) {
                    return false;
                }
            }
        }

        // Reset so a passed or cancelled scan leaves no distance or client from the last record
        // compared.
        this.distancia = 0.0;
        this.cliente = null;
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        // A cancelled check fires neither callback.
        if (this.isCancel) return;

        if (!result && this.exibeMsg == true) {
            f.exibeAlertaObrigatorio(context, "O cliente "+this.cliente.getNOME_CLI()+" está a menos de "+ this.distanciaMinima +" metros da sua localização atual. Favor verificar!");
        }

        // Otherwise exactly one callback fires, and a null onResult is allowed.
        if(!result && this.onResult != null){
            this.onResult.onError(this.latitude, this.longitude, this.distancia, this.cliente);
        }else if(this.onResult != null){
            this.onResult.onSuccess(this.latitude, this.longitude);
        }
    }
}
