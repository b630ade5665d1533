/*
 * Maps a page scale onto the size of JEI's ingredient-list grid and writes it through the config
 * manager that AlveMexJeiPlugin exposes. apply normalizes the scale and derives row and column
 * counts. It then scans every config file's IngredientList category for MaxRows and MaxColumns,
 * caching the last values that were set.
 */
package com.alvemex.client;

import mezz.jei.api.runtime.config.IJeiConfigCategory;
import mezz.jei.api.runtime.config.IJeiConfigFile;
import mezz.jei.api.runtime.config.IJeiConfigManager;
import mezz.jei.api.runtime.config.IJeiConfigValue;

/** Ajusta linhas e colunas da lista de ingredientes do JEI pela API pública de configuração. */
public final class JeiClientConfigBridge {
    private static int lastRows = -1;
    private static int lastCols = -1;

    private JeiClientConfigBridge() {}

    public static boolean apply(float scale) {
        IJeiConfigManager manager = AlveMexJeiPlugin.configManager();
        if (manager == null) return false;
        // Scale is normalized to 0–1 over JeiPageScaleState's range. Rows span 4–32 and columns
        // 4–18, so t = 0.5 gives 18 rows and 11 columns.
        float t = Math.max(0F, Math.min(1F, (scale - JeiPageScaleState.MIN) / (JeiPageScaleState.MAX - JeiPageScaleState.MIN)));
        int rows = Math.round(4F + t * 28F);
        int cols = Math.round(4F + t * 14F);
        // Unchanged counts return true without touching the config. A count that failed to set
        // keeps its old cached value and is retried on the next call.
        if (rows == lastRows && cols == lastCols) return true;
        boolean rowSet = false, colSet = false;
        for (IJeiConfigFile file : manager.getConfigFiles()) {
            for (IJeiConfigCategory category : file.getCategories()) {
                if (!category.getName().equalsIgnoreCase("IngredientList")) continue;
                for (IJeiConfigValue<?> value : category.getConfigValues()) {
                    if (value.getName().equalsIgnoreCase("MaxRows")) rowSet |= setInt(value, rows);
                    if (value.getName().equalsIgnoreCase("MaxColumns")) colSet |= setInt(value, cols);
                }
            }
        }
        if (rowSet) lastRows = rows;
        if (colSet) lastCols = cols;
        // Returns true only when both values were accepted in this pass; it returns false when no
        // manager is available.
        return rowSet && colSet;
    }

    private static boolean setInt(IJeiConfigValue<?> value, int number) {
        // A runtime exception thrown during the set counts as not set.
        try { return ((IJeiConfigValue<Integer>) value).set(number); }
        catch (RuntimeException ignored) { return false; }
    }
}
