package com.cydanix.singlewikia;

import com.cydanix.library.BaseApplication;

/**
 * The single-wiki app.
 */
public class SingleWikiApplication extends BaseApplication {
}
