/*
 * Concrete BaseModel used as a list entry. It carries its own public key, text, color, check
 * state, block-icon flag and up to three extra keys. It overrides the key, text, color and
 * block-icon accessors, so those BaseModel fields are not used here. The key and the text read as
 * empty strings when null.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.R;

public class AutoCompleteItem extends BaseModel {

	public boolean checked;
	public Integer cor;
	public String key;
	public String valor;

	public String key2;

	public String key3;
	public String key4;

	public AutoCompleteItem() {
	}
  
	public AutoCompleteItem(String key, String valor) { 
		this.key = key;
		this.valor = valor;
		this.checked = false;
		this.cor = R.color.gray;
	}

	public AutoCompleteItem(String key, String valor, boolean checked) { 
		this.key = key;
		this.valor = valor;
		this.cor = R.color.gray;
		this.checked = checked;
	}

	/**
	 * This form leaves checked at false, and cor may be passed as null.
	 */
	public AutoCompleteItem(String key, String valor, Integer cor) { 
		this.key = key;
		this.valor = valor;
		this.cor = cor;
	}

	/**
	 * Each overload sets only the keys it receives, and any extra key it does not take keeps its
	 * earlier value.
	 */
	public void setAdicionalKeys(String key2) {
		this.key2 = key2;
	}

	public void setAdicionalKeys(String key2, String key3) {
		this.key2 = key2;
		this.key3 = key3;
	}
	 
	public void setAdicionalKeys(String key2, String key3, String key4) {
		this.key2 = key2;
		this.key3 = key3;
		this.key4 = key4;
	}

	public boolean showBlockIcon;
	@Override
	public void setShowBlockIcon(boolean value) {
		this.showBlockIcon = value;
	}

	@Override
	public boolean isShowBlockIcon() {
		return showBlockIcon;
	}

	/** The cor given to the constructor; null when none was, which the adapters show as gray. */
	@Override
	public Integer getCor() {
		return cor;
	}

	@Override
	public String toString() {
		// Views that render items through toString therefore show the text, or an empty string,
		// and never "null".
		return valor == null ? "" : valor;
	}

	@Override
	public String getKey() {
		return key == null ? "" : key;
	}
	 
	@Override
	public String getValor() {
		return valor == null ? "" : valor;
	}
}
