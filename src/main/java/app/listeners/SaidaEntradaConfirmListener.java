/*
 * Confirms a scheduled vehicle's entry into the yard from the exit screen. A click swaps the
 * scheduling buttons for the payment button, stamps the current time as both entry and exit, and
 * writes the in-yard flag and entry timestamps for the plate under patio in the database. It then
 * shows the entry labels and values, reveals the service start and end buttons when service time
 * is enabled, and, with the printer enabled, prints a service order with an optional vehicle
 * photo.
 */
package app.listeners;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.util.ArrayList;
import java.util.Date;

import app.config.FileExport;
import app.config.ImageUtils;
import app.config.ReceiptPrinter;
import app.format.DateUtils;
import app.repository.CarroRepository;
import app.settings.AppSettings;

public final class SaidaEntradaConfirmListener implements DialogInterface.OnClickListener {
    public final SaidaActivity activity;

    public SaidaEntradaConfirmListener(SaidaActivity saidaActivity) {
        this.activity = saidaActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.tvDuracaoPermanencia.setVisibility(View.VISIBLE);
        activity.tvDescricaoPermanencia.setVisibility(View.VISIBLE);
        activity.botaoConfirmarEntrada.setVisibility(View.INVISIBLE);
        activity.botaoCancelarEntrada.setVisibility(View.INVISIBLE);
        activity.botaoReagendarEntrada.setVisibility(View.INVISIBLE);
        activity.botaoPagamento.setVisibility(View.VISIBLE);
        activity.botaoAvisarCliente.setText("Enviar mensagem: Fim do serviço");
        // The flag is set on the local car here and written to the database below, so both agree.
        activity.carro.setNoEstacionamento(1);
        // One Date instance fills both dataSaida and dataEntrada. The car gets Date.toString(),
        // while the database gets the Date and formatted strings.
        Date date = new Date();
        SaidaActivity saidaActivity = activity;
        saidaActivity.dataSaida = date;
        saidaActivity.dataEntrada = date;
        saidaActivity.carro.setDataEntrada(date.toString());

        SaidaActivity saidaActivity1 = activity;
        CarroRepository carroRepository = saidaActivity1.bancoDados;
        String placa = saidaActivity1.carro.getPlaca();
        Date dataEntrada = activity.dataEntrada;
        // dataOrdenacao uses a zero-padded, year-first pattern, so comparing two such strings
        // compares their times.
        carroRepository.referencia.child("patio").child(placa).child("noEstacionamento").setValue(1);
        carroRepository.referencia.child("patio").child(placa).child("horaEntrada").setValue(dataEntrada);
        carroRepository.referencia.child("patio").child(placa).child("dataOrdenacao").setValue(DateUtils.format("yyyyMMddHHmmss", dataEntrada));
        carroRepository.referencia.child("patio").child(placa).child("diaEntrada").setValue(DateUtils.format("dd/MM/yyyy", dataEntrada));
        activity.tvDescricaoDataEntrada.setText("Data entrada");
        activity.tvDescricaoHoraEntrada.setText("Hora entrada");
        activity.tvDescricaoDataSaida.setVisibility(View.VISIBLE);
        activity.tvDescricaoHoraSaida.setVisibility(View.VISIBLE);
        activity.tvHoraSaida.setVisibility(View.VISIBLE);
        activity.tvDataSaida.setVisibility(View.VISIBLE);
        SaidaActivity saidaActivity2 = activity;
        saidaActivity2.tvHoraEntrada.setText(DateUtils.format("HH:mm:ss", saidaActivity2.dataEntrada));
        SaidaActivity saidaActivity3 = activity;
        saidaActivity3.tvDataEntrada.setText(DateUtils.format("dd/MM/yyyy", saidaActivity3.dataEntrada));
        Toast.makeText(activity, "Veículo no pátio!", Toast.LENGTH_SHORT).show();
        if (AppSettings.exibirTempoServico) {
            activity.botaoHoraInicioServico.setVisibility(View.VISIBLE);
            activity.botaoHoraFimServico.setVisibility(View.VISIBLE);
        }
        if (AppSettings.printerEnabled) {
            try {
                if (!FileExport.verificarPasta()) {
                    FileExport.criarPasta();
                }
                Toast.makeText(activity, "Imprimindo ticket...", Toast.LENGTH_SHORT).show();
                activity.carro.getModelo();
                activity.carro.getConvenio();
                // The photo comes from the image view only when photo printing is on and the car
                // has an entry photo, which needs the view to hold a BitmapDrawable; otherwise
                // fotoSaida keeps its earlier value.
                if (AppSettings.printPhotos && activity.carro.isFotoEntrada()) {
                    SaidaActivity saidaActivity4 = activity;
                    saidaActivity4.fotoSaida = ((BitmapDrawable) saidaActivity4.ivFotoCarro.getDrawable()).getBitmap();
                    SaidaActivity saidaActivity5 = activity;
                    saidaActivity5.fotoSaida = ImageUtils.rotateBitmapByExif(saidaActivity5.fotoSaida);
                    SaidaActivity saidaActivity6 = activity;
                    saidaActivity6.fotoSaida = ImageUtils.scaleBitmap(saidaActivity6.fotoSaida);
                }
                SaidaActivity saidaActivity7 = activity;
                ReceiptPrinter.printServiceOrder(saidaActivity7.carro, saidaActivity7.fotoSaida, saidaActivity7.dataEntrada, new ArrayList<>());

            } catch (Exception e) {
                // A failure in folder setup, photo preparation or printing is only logged, after
                // the database writes have already been issued.
                e.printStackTrace();
            }
        }
    }
}
