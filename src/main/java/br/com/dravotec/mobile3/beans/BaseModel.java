/*
 * Base for list items: subclasses supply the key and the displayed text, while the base holds the
 * color, check and block-icon state. getCor falls back to the gray color resource on first read
 * and stores it.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.R;

public abstract class BaseModel {

	private String key;
	private String valor;
	private Integer cor;
	private boolean checked;
	private boolean showBlockIcon;

	public BaseModel() {
		key = "";
		valor = "";
		checked = false;
	}

	public abstract String getKey();

	public abstract String getValor();


	public Integer getCor() {
		if (cor == null) {
			cor = R.color.gray;
		}
		return cor;
	}

	public void setCor(Integer cor) {
		this.cor = cor;
	}

	public boolean isShowBlockIcon() {
		return showBlockIcon;
	}

	public void setShowBlockIcon(boolean showBlockIcon) {
		this.showBlockIcon = showBlockIcon;
	}
}
