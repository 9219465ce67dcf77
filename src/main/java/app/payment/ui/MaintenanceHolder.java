package app.payment.ui;

import app.model.Expense;

import data.DatabaseAccess;

/**
 * The expense that a removal dialog is about, with the "despesas" node it sits under
 * (RecordDeleteListener removes both the expense and its cash entry).
 */
public final class MaintenanceHolder {

    public final DatabaseAccess databaseAccess;
    public final Expense carRecord;

    public MaintenanceHolder(DatabaseAccess databaseAccess, Expense carRecord) {
        this.databaseAccess = databaseAccess;
        this.carRecord = carRecord;
    }
}
