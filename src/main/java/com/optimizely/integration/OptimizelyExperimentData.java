package com.optimizely.integration;

/**
 * What integrations see of one experiment.
 */
public class OptimizelyExperimentData {

    public boolean visitedEver;
    public String state;
}
