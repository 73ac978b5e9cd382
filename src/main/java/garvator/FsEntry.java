/*
 * Operations shared by files and directories: reading and renaming the name, deleting, and reading
 * and setting the modification time.
 */
package garvator;

import java.io.IOException;
import java.util.Date;

public interface FsEntry {
    public void setModified(Date date) throws IOException;

    public String getName() throws IOException;

    public void rename(String name) throws IOException;

    public Date getModified() throws IOException;

    public void delete() throws IOException;
}
