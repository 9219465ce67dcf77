package app.repository;

import app.format.PromotionConfig;
import app.model.UserAccount;
import app.settings.AppSettings;

/**
 * Grava o registro do usuário em "usuarios", sob a chave que PromotionConfig deriva do login
 * (a mesma que o login e a tela principal leem).
 */
public class UsuarioRepositorio {

    public void salvar(UserAccount usuario) {
        AppSettings.getDatabase().child("usuarios").child(PromotionConfig.formatarChave(usuario.getLogin())).setValue(usuario);
    }

    /** Rewrites a user's record that already exists (e.g. a disabled employee) at the same key. */
    public void atualizar(UserAccount usuario) {
        salvar(usuario);
    }
}
