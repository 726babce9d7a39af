// Stand-in for the Criteo ad SDK's build-config wrapper (outside code, served by no registry); nothing calls
// a member of it here.
package com.criteo.publisher.util;

public class BuildConfigWrapper {
}
