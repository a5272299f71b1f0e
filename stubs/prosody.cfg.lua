-- The XMPP server that carries the app's push messages (ICardObserver), Debian's prosody. Run from the
-- project's root: prosody --config stubs/prosody.cfg.lua (.ci/run, the tests and the README's start do).
-- Members' accounts are made by in-band registration at their first sign-in; the stand-in has its own.
daemonize = false
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping" }
modules_disabled = { "s2s"; "tls"; "posix" } -- posix refuses to run as root
certificates = "../target/prosody" -- none needed without tls; relative to this file
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
pidfile = "target/prosody/prosody.pid"
data_path = "target/prosody"
log = { info = "*console" }

VirtualHost "127.0.0.1"
