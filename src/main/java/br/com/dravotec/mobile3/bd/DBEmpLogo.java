/*
 * Saves and reads company logo rows in EMP_LOGO, each holding a company code, the logo text and
 * its extension. get takes the first row produced by list. list filters by company code only when
 * the code is above 0.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.EmpLogo;

import java.util.ArrayList;

public class DBEmpLogo {

	public static long gravar(EmpLogo objeto) {

		ContentValues valores = new ContentValues();

		valores.put("COD_EMP", objeto.getCOD_EMP());
		valores.put("LOGO", objeto.getLOGO());
		valores.put("EXTENSAO", objeto.getEXTENSAO());

		return BancoDeDados.update("EMP_LOGO", null, valores, CONFLICT_REPLACE);
	}
	
	/**
	 * Returns null when list finds no row. With codEmp of 0 or less it returns the first logo of
	 * any company, in whatever order the query yields them.
	 */
	public static EmpLogo get(int codEmp) {

		ArrayList<EmpLogo> lista= DBEmpLogo.list(codEmp);
		
		if(lista.size()==0){
			return null;
		}
		
		return lista.get(0); 
		
	}	

	public static ArrayList<EmpLogo> list(int codEmp) {

		ArrayList<EmpLogo> lista = new ArrayList<EmpLogo>();

		// Any exception from querying, reading or closing lands in the catch below, and the rows
		// added so far are returned; that may be an empty list.
		try {

			Cursor cursor = null;

			cursor = BancoDeDados.query("SELECT"
					+ " * "
					+ "FROM "
					+ "EMP_LOGO"
					+ " WHERE "
					+ ((codEmp > 0) ? " 1=1 "
							+ " AND COD_EMP=" + codEmp : " 1=1 "));
			EmpLogo obj;

			if (cursor != null) {

				if (cursor.getCount() > 0) {

					for (boolean temRegistro = cursor.moveToFirst(); temRegistro; temRegistro = cursor
							.moveToNext()) {

						obj = new EmpLogo();

						obj.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
						obj.setLOGO(cursor.getString(cursor.getColumnIndex("LOGO")));
						obj.setEXTENSAO(cursor.getString(cursor.getColumnIndex("EXTENSAO")));

						lista.add(obj);

					}
				}
			}

			cursor.close();

		} catch (Exception ex) {

			// Falhas na consulta são ignoradas; retorna o que já foi lido

		}

		return lista;
	}

	public static void apagar() {

		BancoDeDados.execSQLTryCatch("DELETE FROM EMP_LOGO");

	}

}
