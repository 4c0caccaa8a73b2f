/* Stand-in for outside code that can't be had here: the resource layer's module routes (injected, no members used). */
package oracle.dbtools.rest.resource.modules;

public interface ResourceModulePatterns {
}
