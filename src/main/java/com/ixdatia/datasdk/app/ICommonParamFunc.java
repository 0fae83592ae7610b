package com.ixdatia.datasdk.app;

import java.util.Map;

/**
 * Supplies the common query parameters added to every API request.
 */
public interface ICommonParamFunc {
    Map<String, String> get();
}
