// Stand-in for the Criteo ad SDK's executor provider (outside code, served by no registry); nothing calls a
// member of it here.
package executor;

public interface ExecutorProvider {
}
