/*
 * Declares two child directories for the root chosen by the parent class, log first and then
 * crash. Each directory is named by its DirType's text and tagged with that type's index.
 */
package com.ralsadex.usercare.app;

import android.content.Context;

import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.fs.Directory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The log and crash directories, under the same root that AppDirectoryContext chooses.
 */
public class LogDirectoryContext extends AppDirectoryContext {

    public LogDirectoryContext(Context context, String rootPath) {
        super(context, rootPath);
    }

    @Override
    protected Collection<Directory> initDirectories() {
        List<Directory> children = new ArrayList<Directory>();
        for (DirType dt : new DirType[] {DirType.log, DirType.crash}) {
            Directory dir = new Directory(dt.toString(), null);
            // The type index goes with each directory along with its name.
            dir.setType(dt.getIndex());
            children.add(dir);
        }
        return children;
    }
}
