package br.com.dravotec.mobile3.validacoes;

/**
 * Runnable que leva um resultado: run() chama run(null).
 */
public abstract class SGIRunnable<T> implements Runnable {

    public abstract void run(T item);

    @Override
    public void run() {
        run(null);
    }
}
