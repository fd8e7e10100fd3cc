/*
 * Takes one photo with the back camera and returns its URI to the caller. startCamera waits for
 * the CameraX provider, then bindPreview binds a preview and an ImageCapture use case to this
 * activity's lifecycle and arms the shutter button. Each capture is written as a JPEG in the app's
 * external Pictures folder; if the caller passed a "path" extra, the file is copied there and the
 * temporary file deleted, and the result intent carries the final file's URI. The single-thread
 * executor runs the capture callbacks and is shut down in onDestroy.
 */
package br.com.dravotec.mobile3.paginas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.validacoes.FileUtil;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaginaCamera extends AppCompatActivity {

    private ExecutorService executor;
    private PreviewView previewView;
    private FloatingActionButton btnTirarFoto;

    /**
     * Optional target from the "path" extra; null or empty means the captured file itself is
     * returned.
     */
    private String path = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        getSupportActionBar().hide();
        path = getIntent().getStringExtra("path");
        executor = Executors.newSingleThreadExecutor();
        previewView = (PreviewView) findViewById(R.id.camera_preview);
        btnTirarFoto = (FloatingActionButton) findViewById(R.id.camera_preview_btn_camera);
        startCamera();
    }

    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor once the provider is ready; a failure is only
        // printed and nothing is bound.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        Preview preview = new Preview.Builder().build();

        ImageCapture imageCapture = new ImageCapture.Builder().build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Unbinding first drops use cases bound earlier to this lifecycle, so binding again does
        // not stack on them.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);

        btnTirarFoto.setOnClickListener(v -> {
            // Each tap builds a new file named by Validacoes.codigoUnicoMD5 plus .jpg.
            File file = new File(
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    Validacoes.codigoUnicoMD5() + ".jpg"
            );
            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
            imageCapture.takePicture(
                    outputFileOptions,
                    executor,
                    new ImageCapture.OnImageSavedCallback () {
                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            // Runs on the executor thread, not the main thread. If the copy fails,
                            // the captured file is kept and the page stays open for another try.
                            if (!Validacoes.isNullOrEmpty(path)) {
                                File targetFile = new File(path);
                                if (FileUtil.copiarArquivo(file, targetFile)) {
                                    file.delete();
                                    Intent intent = new Intent();
                                    intent.setData(Validacoes.uriFromFile(PaginaCamera.this, targetFile));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Validacoes.exibeAlerta(PaginaCamera.this, "Falha ao salvar imagem![2]");
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setData(Validacoes.uriFromFile(PaginaCamera.this, file));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                        @Override
                        public void onError(@NonNull ImageCaptureException e) {
                            e.printStackTrace();
                            Validacoes.exibeAlerta(PaginaCamera.this,"Falha ao capturar foto! " + e.getMessage());
                        }
                    }
            );
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no further captures while letting one already queued finish.
        executor.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the result as canceled, so the caller receives no image URI.
        setResult(RESULT_CANCELED);
    }
}
