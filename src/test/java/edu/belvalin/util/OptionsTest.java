package edu.belvalin.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void anOptionFileCanBeReadAgainOnceItIsFinished() throws Exception {
        File defaults = dir.newFile("defaults.opt");
        Files.writeString(defaults.toPath(), "n=2\n");
        // The last source read wins, and the second include is read since the first has ended.
        Options options = new Options(new String[] {"optionFile=" + defaults.getPath(), "n=5", "optionFile=" + defaults.getPath()});
        assertEquals("2", options.getOption("n"));
    }
}
