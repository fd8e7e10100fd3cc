/*
 * Asks the DataSnap server whether this app install is released, and stores the answer's LIBERADO
 * value under verifica_sinc_lib in the INFORMACOES_LOGIN_AUTOMATICO preferences. The call is
 * throttled by a timestamp kept under verifica_sinc_dt. The task returns true on every path and
 * has no onPostExecute, so callers see only the stored preference.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.beans.App;
import br.com.dravotec.mobile3.beans.DifHoras;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.Date;

public class JsonChecaSincronizacao extends AsyncTask<String, Integer, Boolean> {
    private Context context;

    public JsonChecaSincronizacao(Context context) {
        this.context = context;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        SharedPreferences pref = context.getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = context.getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE).edit();
        String data_hora = pref.getString("verifica_sinc_dt", null);
        // On the first run no timestamp is stored yet, so the current time is saved and the server
        // is queried.
        if (data_hora == null || data_hora.isEmpty()){
            editor.putString("verifica_sinc_dt", f.converterDateEmStringComHora(new Date()));
            editor.apply();
        } else {
            Date dtSincronizacao = f.converterStringEmDate(data_hora);
            // The server call is skipped while DifHoras reports fewer than one minute since the
            // stored timestamp; otherwise the timestamp is refreshed first. Because the timestamp
            // is saved before the call, a failed call still suppresses another attempt for that
            // minute.
            if (new DifHoras(new Date(), dtSincronizacao).getMinutos() < 1) return true;
            else {
                editor.putString("verifica_sinc_dt", f.converterDateEmStringComHora(new Date()));
                editor.apply();
            }
        }

        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 methods = new DSProxy.TServerMethods1(connection);
        try {
            TJSONObject dadosApp = App.appInfo(context);
            TJSONObject usuario = methods.GetJSONChecaSincronizacaoAndroid(dadosApp);
            // A null answer leaves the previous verifica_sinc_lib value in place.
            if (usuario != null) {
                editor.putString("verifica_sinc_lib", usuario.getString("LIBERADO"));
                editor.apply();
            }
        } catch (DBXException e) {
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (connection != null)
                connection.CloseSession();
        }

        return true;
    }
}
