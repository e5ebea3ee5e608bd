package com.optimizely.CodeBlocks;

import com.optimizely.Optimizely;

import java.util.Arrays;
import java.util.List;

/**
 * A block of app code with named branches; the user's variation names the branch that runs.
 */
public class OptimizelyCodeBlock {

    private final Optimizely optimizely;
    private final String name;
    private final List<String> branchNames;

    OptimizelyCodeBlock(Optimizely optimizely, String name, String... branchNames) {
        this.optimizely = optimizely;
        this.name = name;
        this.branchNames = Arrays.asList(branchNames);
    }

    /**
     * Runs the branch of the user's variation, given in the order of the branch names, or the
     * default when no running experiment names one of them.
     */
    public void execute(Runnable defaultBranch, Runnable... branches) {
        int index = branchNames.indexOf(optimizely.getOptimizelyData().getCodeBlockBranch(name));
        (index >= 0 && index < branches.length ? branches[index] : defaultBranch).run();
    }
}
