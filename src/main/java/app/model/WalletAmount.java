/*
 * Pairs a numeric amount with the wallet it belongs to; the constructor sets both.
 */
package app.model;

public class WalletAmount {
    public double amount;
    public PaymentCodeInfo.Wallet wallet;

    public WalletAmount(double amount, PaymentCodeInfo.Wallet wallet) {
        this.amount = amount;
        this.wallet = wallet;
    }
}
