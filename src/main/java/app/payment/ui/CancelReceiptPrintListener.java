package app.payment.ui;

import android.content.DialogInterface;

import app.carro.dto.CarroDTO;

/**
 * "Sim" of the cancellation receipt question of the yard list: prints the receipt of the car
 * just cancelled and, when second copies are on, offers one (printReceipt with flag true).
 */
public final class CancelReceiptPrintListener implements DialogInterface.OnClickListener {
    public final CarListAdapter adapter;
    public final CarroDTO carroRegistro;

    public CancelReceiptPrintListener(CarListAdapter adapter, CarroDTO carroRegistro) {
        this.adapter = adapter;
        this.carroRegistro = carroRegistro;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CarListAdapter.printReceipt(adapter, carroRegistro, true);
    }
}
