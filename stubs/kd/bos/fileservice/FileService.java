// Stand-in for the host platform's attachment file service: files kept under a local root folder,
// set by the system property kd.bos.fileservice.root (default: java.io.tmpdir/kd-fileservice).
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileService {

    private File getFile(String path) {
        String root = System.getProperty("kd.bos.fileservice.root",
            new File(System.getProperty("java.io.tmpdir"), "kd-fileservice").getPath());
        return new File(root, path);
    }

    public boolean exists(String path) {
        return getFile(path).isFile();
    }

    public void delete(String path) {
        getFile(path).delete();
    }

    public String upload(FileItem item) {
        File file = getFile(item.getPath());
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(item.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item.getPath();
    }
}
