package com.optimizely.CodeBlocks;

import android.support.annotation.Nullable;

import com.optimizely.EditorModule;
import com.optimizely.Optimizely;

/**
 * Makes the code blocks of the app.
 */
public class OptimizelyCodeBlocks {

    /**
     * Start of a code block; the block is complete once its branch names are given.
     */
    public static class OptimizelyCodeBlockBuilder {

        private final String name;

        OptimizelyCodeBlockBuilder(String name) {
            this.name = name;
        }
    }

    @Nullable private EditorModule editorModule;

    public OptimizelyCodeBlocks(Optimizely optimizely) {
    }

    public OptimizelyCodeBlock makeCodeBlock(String name, String... branches) {
        return new OptimizelyCodeBlock(name, branches);
    }

    public OptimizelyCodeBlockBuilder blockBuilder(String name) {
        return new OptimizelyCodeBlockBuilder(name);
    }

    public void setEditorModule(EditorModule editorModule) {
        this.editorModule = editorModule;
    }
}
