// Stand-in for the Criteo ad SDK's remote config (outside code, served by no registry); nothing calls a
// member of it here.
package com.criteo.publisher.model;

public class Config {
}
