/*
 * Callback interface that hands a list of KeyPairBoolData items to its implementer.
 */
package com.zalvotor.hse;

import java.util.List;

public interface SpinnerListener {

    void onItemsSelected(List<KeyPairBoolData> items);
}
