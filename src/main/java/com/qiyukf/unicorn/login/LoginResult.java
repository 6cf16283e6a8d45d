/*
 * Pairs server login info with the exchanges string that LoginTask saves.
 */
package com.qiyukf.unicorn.login;

import com.qiyukf.nimlib.sdk.auth.LoginInfo;

public final class LoginResult {

    LoginInfo loginInfo;
    String exchanges;

}
