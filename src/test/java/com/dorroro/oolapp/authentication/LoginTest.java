package com.dorroro.oolapp.authentication;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void emailLogInOpensHomeAndStoresTheUser() {
        backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        HomeActivity home = logIn("ann@example.com", "secret1");
        assertTrue(UserRepository.getInstance().checkUserInDatabase());
    }
}
