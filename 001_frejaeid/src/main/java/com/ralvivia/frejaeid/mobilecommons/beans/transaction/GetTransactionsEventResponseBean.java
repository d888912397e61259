/*
 * Immutable response bean wrapping a list of TransactionBean objects, built by Jackson from the
 * "transactions" property; equality and hash code delegate to the list.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.List;
import java.util.Objects;

/**
 * The user's pending transactions. The list is stored as given, not copied.
 */
public class GetTransactionsEventResponseBean implements ResponseBean {

    private final List<TransactionBean> transactions;

    @JsonCreator
    public GetTransactionsEventResponseBean(@JsonProperty("transactions") List<TransactionBean> transactions) {
        this.transactions = transactions;
    }

    public List<TransactionBean> getTransactions() {
        return transactions;
    }

    @Override
    public int hashCode() {
        // Objects.hash over the list uses the list's own hashCode, which depends on each element
        // and its position.
        return Objects.hash(transactions);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // List equality is ordered, so the same transactions in another order make an unequal
        // response; a null list equals only another null list.
        return Objects.equals(transactions, ((GetTransactionsEventResponseBean) obj).transactions);
    }
}
