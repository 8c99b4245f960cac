/*
 * Tree node for a remote file or folder, linked upward through parent, that converts between
 * slash-separated paths and node chains.
 */
package app.cloudsync;

public class RemotePath {
    public String name;
    public String id;
    public RemotePath parent;
    public boolean resolved = false;
    public boolean directory;
    public String extra;

    /**
     * Returns the last segment, with parents chained back toward the first. For example, "/a/b"
     * splits into "", "a", "b", giving b, then a, then "", and toPath gives back "/a/b". Input
     * made only of slashes splits into nothing and returns null.
     */
    public static RemotePath fromPath(String currentFolder){
        String[] temp = currentFolder.split("/");
        if(temp.length == 0){
            return null;
        }
        RemotePath path = new RemotePath();
        path.name = temp[temp.length-1];

        if(temp.length == 1){
            return path;
        }

        RemotePath cur = path;
        for(int i=temp.length-2;i>=0;i--){
            cur.parent = new RemotePath();
            cur.parent.name = temp[i];
            cur = cur.parent;
        }
        return path;
    }

    private String buildPath(RemotePath remotePath) {
        if (remotePath == null) {
            return "/";
        }
        String parent = buildPath(remotePath.parent);
        if(parent.endsWith("/")){
            return parent + remotePath.name;
        }
        return buildPath(remotePath.parent)+"/"+remotePath.name;
    }

    public String toPath(){
        return buildPath(this);
    }
}
