package com.optimizely.CodeBlocks;

import java.util.Arrays;
import java.util.List;

/**
 * A block of app code with named branches.
 */
public class OptimizelyCodeBlock {

    private final String name;
    private final List<String> branchNames;

    OptimizelyCodeBlock(String name, String... branchNames) {
        this.name = name;
        this.branchNames = Arrays.asList(branchNames);
    }
}
